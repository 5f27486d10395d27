package com.zalrabex.business;

import android.content.ContentValues;
import android.content.Context;

import com.zalrabex.datasource.JianKeDB;
import com.zalrabex.models.Category;

import java.util.List;

/**
 * Categories
 *
 */
public class CategoryCenter {

	/**
	 * Static and shared; the first constructor's context opens the database, and later ones are
	 * ignored.
	 */
	private static JianKeDB jianKeDB = null;

	public CategoryCenter(Context context) {
		if (null == jianKeDB) {
			jianKeDB = JianKeDB.getInstance(context);
		}
	}

	/**
	 * Stores the categories in the database.
	 */
	public void insertCategoryCenter(List<Category> categoryList) {

		// A null list throws; an empty list yields an empty insert batch.
		int size = categoryList.size();
		ContentValues[] values = new ContentValues[size];

		for (int i = 0; i < size; i++) {
			ContentValues c = new ContentValues();
			Category category = categoryList.get(i);
			c.put("id", category.id);
			c.put("name", category.name);
			values[i] = c;
		}

		int sqlType = JianKeDB.CATEGORY;
		jianKeDB.insert(values, sqlType);
	}


	/**
	 * Reads the category list from the database.
	 * @return categoryList
	 */
	public List<Category> getAllCategoryFromDB() {
		int sqlType = JianKeDB.CATEGORY;

		// sqlType CATEGORY is shared with insertCategoryCenter and deleteAll(CATEGORY). No selection
		// key is passed here.
		return (List<Category>) jianKeDB.select(sqlType, null);
	}


	/**
	 * Clears the stored categories.
	 */
	public void deleteAllCategory() {
		jianKeDB.deleteAll(JianKeDB.CATEGORY);
	}

}
