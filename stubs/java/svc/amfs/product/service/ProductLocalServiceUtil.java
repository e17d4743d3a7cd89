package svc.amfs.product.service;

import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactoryUtil;

import java.util.ArrayList;
import java.util.List;

import stubs.StubData;
import svc.amfs.product.model.Product;

/**
 * Stand-in for the maker's product service module: the catalog's products of a plan code, from
 * products.json in the stand-ins' data folder.
 */
public class ProductLocalServiceUtil {

	public static List<Product> getProductByPlanCode(String planCode) throws Exception {
		JSONArray products = JSONFactoryUtil.createJSONArray(StubData.read("products.json"));
		List<Product> list = new ArrayList<>();
		for(int i=0; i<products.length(); i++) {
			if(products.getJSONObject(i).getString("planCode").equals(planCode)) {
				list.add(new Product(products.getJSONObject(i).getString("productNameAtWebsite")));
			}
		}
		return list;
	}

}
