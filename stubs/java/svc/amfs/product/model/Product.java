package svc.amfs.product.model;

/**
 * Stand-in for the maker's product service module: a product of the catalog.
 */
public class Product {

	private String productNameAtWebsite;

	public Product(String productNameAtWebsite) {
		this.productNameAtWebsite = productNameAtWebsite;
	}

	public String getProductNameAtWebsite() {
		return productNameAtWebsite;
	}

}
