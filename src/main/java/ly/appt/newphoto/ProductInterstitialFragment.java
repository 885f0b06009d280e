/*
 * Shows a product title, a description and a horizontal strip of images, and reports the yes and
 * no buttons to the host activity by their view ids. newInstance stores the values as arguments,
 * onCreate reads them back, onCreateView binds the views, and onViewCreated fills the image row
 * and installs a touch handler that snaps to the nearest page. onResume starts a timer that
 * advances one image every three seconds and wraps around. Touching the strip, pressing either
 * button or detaching cancels the timer. The host has to implement OnFragmentInteractionListener
 * and, because of a cast, be a NewPhotoActivity.
 */
package ly.appt.newphoto;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ly.appt.R;

public class ProductInterstitialFragment extends LargeViewFragment {
    // the fragment initialization parameters
    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_IMAGES = "images";
    private static final String ARG_SKU = "sku";

    private String mTitle;
    private String mDescription;
    private String mSku;
    /**
     * Drawable resource ids, shown in order as image backgrounds.
     */
    private int[] mImages;

    @BindView(R.id.titleTextView) TextView titleTextView;
    @BindView(R.id.descriptionTextView) TextView descriptionTextView;
    @BindView(R.id.productImageScrollView) HorizontalScrollView productImageScrollView;

    private OnFragmentInteractionListener mListener;

    public ProductInterstitialFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment ProductInterstitialFragment.
     */
    public static ProductInterstitialFragment newInstance(String title, String description, int[] images, String sku) {
        ProductInterstitialFragment fragment = new ProductInterstitialFragment();
        // Fragment arguments are kept when the system recreates the fragment, so the values
        // outlive a plain field.
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, description);
        args.putString(ARG_SKU, sku);
        args.putIntArray(ARG_IMAGES, images);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null.
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
            mDescription = getArguments().getString(ARG_DESCRIPTION);
            mSku = getArguments().getString(ARG_SKU);
            mImages = getArguments().getIntArray(ARG_IMAGES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_product_interstitial, container, false);
        // Fills the @BindView fields and the click handlers through the generated
        // ProductInterstitialFragment_ViewBinding.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        titleTextView.setText(mTitle);
        descriptionTextView.setText(mDescription);

        // The row is looked up in the activity's view tree, not in this fragment's view, through a
        // cast of mListener, which onAttach sets.
        LinearLayout imageRow = ((NewPhotoActivity) mListener).findViewById(R.id.interstitialImages);

        for (int i = 0; i < mImages.length; i++) {
            ImageView imageView = new ImageView((Context) mListener);
            imageView.setBackgroundResource(mImages[i]);
            imageRow.addView(imageView);
        }

        productImageScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch stops auto-scrolling for good, because onResume never replaces an
                // existing timer.
                if (timer != null) {
                    timer.cancel();
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Snap to the nearest image page
                    float scrollX = productImageScrollView.getScrollX();
                    float width = productImageScrollView.getWidth();
                    float pagePosition = scrollX / width;
                    int page = (int)pagePosition;
                    // Width 1000 and scrollX 2600 give page 2 with 0.6 left over, so it snaps to
                    // 3000; scrollX 2400 snaps to 2000, and exactly half stays on the lower page.
                    boolean next = ((pagePosition - page) > 0.5);

                    final float posx = (next) ? (int)(pagePosition + 1) * width : page * width;

                    Handler mainHandler = new Handler();
                    // Posted so the snap runs after this touch event has been dispatched,
                    // including the scroll view's own handling of it.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            productImageScrollView.smoothScrollTo((int)posx, 0);
                        }
                    });
                }
                // Returning false leaves the event to the scroll view, so manual scrolling still
                // works.
                return false;
            }
        });
    }

    private CountDownTimer timer;
    /**
     * Page index used by auto-scroll only; manual scrolling does not update it.
     */
    private int pos = 0;

    void scrollImage() {
        if (productImageScrollView != null) {
            Handler mainHandler = new Handler();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    pos++;
                    // Wraps to the first image: with three images the page goes 0, 1, 2, 0.
                    pos = pos % mImages.length;
                    productImageScrollView.smoothScrollTo(pos * productImageScrollView.getWidth(), 0);
                }
            });
        } else {
            // Once the bound views are gone, there is nothing left to scroll.
            timer.cancel();
        }
    }

    @OnClick(R.id.nobutton)
    public void onNoClick(){
        if (mListener != null) {
            mListener.onFragmentInteraction(R.id.nobutton);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @OnClick(R.id.yesbutton)
    public void onYesClick(){
        if (mListener != null) {
            mListener.onFragmentInteraction(R.id.yesbutton);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (timer != null) {
            return;
        }
        // Runs for five minutes with a tick every three seconds. CountDownTimer fires a tick as
        // soon as it starts, so the first one is skipped and the first scroll comes after three
        // seconds.
        timer = new CountDownTimer(300000, 3000) {

            private boolean first = true;

            public void onTick(long millisUntilFinished) {
                if (first) {
                    first = false;
                    return;
                }
                scrollImage();
            }

            public void onFinish() {
            }
        }.start();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the listener fails at attach time with a clear message.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener keeps button clicks from reaching an activity after the fragment
        // has left it.
        mListener = null;
        // Auto-scrolling ends with the fragment.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int id);
    }
}
