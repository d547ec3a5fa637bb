/*
 * Groups elements into named category lists, where each element chooses its category from the
 * criteria string given at construction. Categories keep insertion order through a LinkedHashMap.
 * Iterating yields the raw map entries of category name to element list. Lookups and removal by id
 * scan every list in turn.
 */
package com.obrenor.app.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a container to easily categorize elements based on a
 * criteria; each element supplies its own category name for that criteria.
 */
public class CategorizedMap<T extends Categorized> implements Iterable
{
    private Map<String, List<T>> map;

    private String criteria;

    public CategorizedMap(String criteria)
    {
        // clear() creates the backing map, so it must run before any addElement call, including
        // those made by the list constructor.
        this.clear();
        this.criteria = criteria;
    }

    public CategorizedMap(String criteria, List<T> elements)
    {
        this(criteria);

        for (T element : elements)
        {
            this.addElement(element);
        }
    }

    public int getCategoryCount()
    {
        // Each key is one category, so this counts distinct category names, including categories
        // emptied by removeElement.
        return map.entrySet().size();
    }

    public int getElementCount()
    {
        int count = 0;
        for (Map.Entry<String, List<T>> entry : map.entrySet())
        {
            List<T> elements = entry.getValue();
            count += elements.size();
        }

        return count;
    }

    public T getElementById(String id)
    {
        for (Map.Entry<String, List<T>> entry : map.entrySet())
        {
            List<T> elements = entry.getValue();
            for (T element : elements)
            {
                String elementId = element.getId();
                // An element with a null id makes equals throw here. If an id appears in several
                // categories, the first match in insertion order wins.
                if (elementId.equals(id))
                {
                    return element;
                }
            }
        }
        return null;
    }

    public String getCategory(String id)
    {
        for (Map.Entry<String, List<T>> entry : map.entrySet())
        {
            List<T> elements = entry.getValue();
            for (T element : elements)
            {

                String elementId = element.getId();
                if (elementId.equals(id))
                {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    public void addElement(T element)
    {
        // The category is asked once, when the element is added. The element is not moved if its
        // answer for this criteria later changes.
        String categoryName = element.getCategoryName(criteria);

        List<T> elements = map.get(categoryName);

        if (elements != null)
        {
            // contains relies on T's equals, so duplicates are detected by equality rather than by
            // id.
            if (!elements.contains(element))
            {
                elements.add(element);
            }
        }
        else
        {
            elements = new ArrayList<T>();
            elements.add(element);
            map.put(categoryName, elements);
        }
    }

    public void removeElement(T elementToRemove)
    {
        for (Map.Entry<String, List<T>> entry : map.entrySet())
        {
            List<T> elements = entry.getValue();
            for (T element : elements)
            {
                String id = element.getId();
                if (elementToRemove.getId().equals(id))
                {
                    // The element is removed by elementToRemove's equals, not by the matched id.
                    // The break stops iteration over a list that was just changed, which the
                    // for-each loop would otherwise reject on its next step.
                    elements.remove(elementToRemove);
                    break;
                }
            }
        }
    }

    public void clear()
    {
        map = new LinkedHashMap<String, List<T>>();
    }

    public boolean isEmpty()
    {
        // The map is never null after construction, so this only checks for no categories; a
        // category left empty by removeElement still counts.
        return (map == null || map.isEmpty());
    }

    @Override
    public Iterator iterator()
    {
        // Returns a raw Iterator over Map.Entry<String, List<T>>, so callers must cast each entry.
        return map.entrySet().iterator();
    }
}
