/*
 * Stores cart items in two HashMaps: one from item id to item, and one from item Type to the ids
 * of that type in the order they were first added. addCartItem writes both maps. The type lookups
 * read ids from the type map and fetch each item from the id map. update merges another
 * CartItemMap into this one.
 */
package com.obrenor.app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.obrenor.app.model.CartItem.Type;

public class CartItemMap
{
    /**
     * Maps each type to its ids in first-add order; each list holds a given id at most once.
     */
    private Map<Type, List<String>> cartItemsType = new HashMap<Type, List<String>>();

    private Map<String, CartItem> cartItems = new HashMap<String, CartItem>();

    public void addCartItem(CartItem cartItem)
    {
        cartItems.remove(cartItem.getId());

        cartItems.put(cartItem.getId(), cartItem);

        List<String> listType = cartItemsType.get(cartItem.getType());
        if (listType == null)
        {
            listType = new ArrayList<String>();
        }
        // An id that is already listed keeps its first position. Re-adding an item therefore
        // replaces it in cartItems without reordering its type list.
        if (!isIdSet(listType, cartItem.getId()))
        {
            listType.add(cartItem.getId());
        }
        cartItemsType.put(cartItem.getType(), listType);
    }

    private static boolean isIdSet(final List<String> cartItemsType, String id)
    {
        for (String curId : cartItemsType)
        {
            if (curId.equals(id))
            {
                return true;
            }
        }
        return false;
    }

    public List<CartItem> getCartItemListType(Type type)
    {
        List<CartItem> lcid = new ArrayList<CartItem>();
        List<String> listType = cartItemsType.get(type);

        if (listType == null)
        {
            // Returns null, not an empty list, when no item of this type has been added.
            lcid = null;
        }
        else
        {
            for (String id : listType)
            {
                CartItem item = cartItems.get(id);
                if( item != null )
                    lcid.add(item);
            }

        }
        return lcid;
    }

    public CartItem getFirstCartItemType(Type type)
    {
        CartItem cid = new CartItem();
        List<String> listType = cartItemsType.get(type);

        if (listType == null)
        {
            cid = null;
        }
        else
        {
            for (String id : listType)
            {
                cid = cartItems.get(id);
                // Only the first id in the type's list is read, and a list exists only once an id
                // has been added to it.
                break;
            }
        }
        return cid;
    }

    public CartItem getCartItemById(String id)
    {
        return cartItems.get(id);
    }

    public Set<String> getCartItemKeySet()
    {
        return cartItems.keySet();
    }

    public void update(CartItemMap newCartItemMap)
    {
        if (newCartItemMap != null)
        {
            Set<String> keySet = newCartItemMap.getCartItemKeySet();

            for (String key : keySet)
            {
                // Each item goes through addCartItem so both maps stay in step; items whose ids
                // are already present are replaced.
                this.addCartItem(newCartItemMap.getCartItemById(key));
            }

        }
    }

}
