/*
 * Shows one photo full-screen in a zoomable TouchImageView for a slideshow page. newInstance
 * stores the photo url in the arguments; onAttach keeps the host activity, and onCreateView loads
 * the bitmap through the shared Volley queue and, when it arrives, sizes the view to that
 * activity's display metrics.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obrevik.OBREVIK.GlobalState;
import com.obrevik.OBREVIK.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.ortiz.touch.TouchImageView;

public class ScreenSlidePageFragment extends Fragment {

    public static final ScreenSlidePageFragment newInstance(String imageUrl) {
        ScreenSlidePageFragment f = new ScreenSlidePageFragment();

        Bundle args = new Bundle(1);
        args.putString("sspf_image_url", imageUrl);
        f.setArguments(args);

        return f;
    }

    /**
     * Set in onAttach only when the context is an Activity; this class never clears it.
     */
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_screen_slide_page, container, false);
        // Retaining the instance keeps this fragment object, with its activity field, across
        // configuration changes instead of recreating it.
        setRetainInstance(true);

        String imageUrl = getArguments().getString("sspf_image_url");
        final TouchImageView imageView = (TouchImageView) rootView.findViewById(R.id.image_slider_text);

        // The 0, 0, null, null arguments mean no maximum size, no scale type and the default
        // bitmap config, so the full image is decoded.
        ImageRequest imageRequest = new ImageRequest(imageUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(final Bitmap response) {
                        final Activity activity = ScreenSlidePageFragment.this.activity;
                        // Without an attached Activity there are no display metrics to size the
                        // view, so the bitmap is dropped.
                        if (activity == null) return;
                        final DisplayMetrics dm = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // Width and height come from the default display in pixels, not from the
                        // parent container.
                        imageView.getLayoutParams().height = dm.heightPixels;
                        imageView.getLayoutParams().width = dm.widthPixels;
                        imageView.setImageBitmap(response);
                    }
                }, 0, 0, null, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        imageView.setImageResource(R.drawable.no_photos);
                        // The toast needs an attached activity that is not finishing, and isAdded() must
                        // also hold.
                        if (activity != null && !activity.isFinishing() && isAdded()) {
                            Toast.makeText(
                                    activity.getBaseContext(),
                                    getResources().getString(R.string.error_message_loading_images),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // Access the RequestQueue through your singleton class.
        GlobalState.getInstance().getRequestQueue().add(imageRequest);

        return rootView;
    }
}
