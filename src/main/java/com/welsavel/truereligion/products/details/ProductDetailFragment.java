/*
 * Shows one product in the ProductDetailView inflated from its layout and wires the bag,
 * description and share buttons to it. The product comes from the fragment arguments. A
 * ParentProduct is set on the view directly; any other product is looked up by its id. The buttons
 * act on the product the view has populated, read through getShownProduct, and do nothing until
 * then.
 */
package com.welsavel.truereligion.products.details;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsavel.sdk.catalog.request.product.Product;
import com.welsavel.truereligion.AppToolBarService;
import com.welsavel.truereligion.Navigator;
import com.welsavel.truereligion.R;
import com.welsavel.truereligion.products.details.models.ParentProduct;

/**
 * Shows one product in a ProductDetailView, with actions to add it to the bag, read its
 * description and share it. A ParentProduct is shown as given; any other product is fetched by its
 * id first.
 */
public class ProductDetailFragment extends Fragment implements ProductDetailAPI {

    public static final String TAG = ProductDetailFragment.class.getSimpleName();

    protected Navigator navigator = Navigator.navigate();

    protected Product product;
    protected ProductDetailView productDetailView;

    public static ProductDetailFragment newInstance(Product product) {
        ProductDetailFragment fragment = new ProductDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_PRODUCT, product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments leave product null; the view is then left empty and no title is
            // set.
            product = args.getParcelable(PARAM_PRODUCT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The detail view finds its parts only when it is inflated from XML.
        View view = inflater.inflate(R.layout.product_detail_fragment, container, false);
        productDetailView = (ProductDetailView) view.findViewById(R.id.productDetailView);

        // Only a ParentProduct carries the detail data, so any other product is looked up by its
        // id turned into a String.
        if (product instanceof ParentProduct) {
            productDetailView.setProduct(product);
        } else if (product != null) {
            productDetailView.getProduct(String.valueOf(product.getId()));
        }

        view.findViewById(R.id.addToBagButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing can be added before the product is shown.
                if (getShownProduct() != null) {
                    productDetailView.onAddToCartClicked();
                }
            }
        });

        view.findViewById(R.id.descriptionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParentProduct shown = getShownProduct();
                if (shown != null) {
                    // The long description of the shown product is what the info screen receives.
                    navigator.toProductDetailInfoActivity(shown.getLongDescription());
                }
            }
        });

        view.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParentProduct shown = getShownProduct();
                if (shown != null) {
                    // The share goes out with the populated ParentProduct, not the Product from
                    // the arguments.
                    navigator.toShare(shown);
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (product != null) {
            // The title comes from the argument product, so it shows even before the lookup
            // answers.
            AppToolBarService.setTitle(product.getTitle());
        }
    }

    /**
     * The product the detail view shows, or null until it has been populated.
     */
    protected ParentProduct getShownProduct() {
        // Reads the view's field directly; it stays null until the view is populated.
        return productDetailView.originatingParentProduct;
    }
}
