/*
 * Strategy contract the categories activity uses for setup, data delivery, configuration changes
 * and teardown.
 */
package com.zalralor.app_1588.categories;

import com.zalralor.models.DataRow;

import java.util.List;

public interface CategoriesInterface {

    void init(String _categoryId);
    void destroy();
    void dataReady(List<DataRow> categories, CategoriesModel dataModel);
    void configurationChange();
}
