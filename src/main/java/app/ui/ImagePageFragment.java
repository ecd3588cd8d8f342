/*
 * Shows one listing photo in a pager page and, on tap, opens SlideShowActivity with the full photo
 * list and this page's index. newInstance stores the position, screen size, photo url and url list
 * in the fragment arguments, and onCreateView reads them back, loads the bitmap through the app's
 * shared Volley queue and sizes the image to the screen when it arrives.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obrevik.OBREVIK.GlobalState;
import com.obrevik.OBREVIK.R;
import com.obrevik.OBREVIK.SlideShowActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.ArrayList;

public class ImagePageFragment extends Fragment {

    /**
     * Arguments go through a Bundle so they survive the fragment being recreated by the pager or
     * the system.
     */
    public static final ImagePageFragment newInstance(int position, int screenWidth, int screenHeight, String imageUrl, CharSequence[] photoUrlList) {
        ImagePageFragment f = new ImagePageFragment();

        Bundle args = new Bundle(6);
        args.putInt("ipf_position", position);
        args.putInt("ipf_screen_width", screenWidth);
        args.putInt("ipf_screen_height", screenHeight);
        args.putString("ipf_image_url", imageUrl);
        args.putCharSequenceArray("ipf_url_list", photoUrlList);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_image_pager_page, container, false);

        String imageUrl = getArguments().getString("ipf_image_url");
        final ImageView imageView = (ImageView) rootView.findViewById(R.id.image_slider_text);

        final int position = getArguments().getInt("ipf_position");
        final int screenHeight = getArguments().getInt("ipf_screen_height");
        final int screenWidth = getArguments().getInt("ipf_screen_width");
        // The view id is set to the page position and read back as v.getId() in the click handler
        // as the selected photo index.
        imageView.setId(position);

        final CharSequence[] photoUrls = getArguments().getCharSequenceArray("ipf_url_list");
        // Converted to ArrayList<String> because putStringArrayListExtra takes only that type.
        final ArrayList<String> photoUrlList = new ArrayList<>();
        for (int i = 0; i < photoUrls.length; i++) {
            photoUrlList.add(photoUrls[i].toString());
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getBaseContext(), SlideShowActivity.class);
                intent.putStringArrayListExtra("photoUrls", photoUrlList);
                intent.putExtra("selected_photo_index", v.getId());
                startActivity(intent);
            }
        });

        // Max width and height of 0 ask Volley to decode the full-size bitmap, and a null config
        // uses its default format.
        ImageRequest imageRequest = new ImageRequest(imageUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // Layout params are set to the screen size given to newInstance before the
                        // bitmap is shown.
                        imageView.getLayoutParams().height = screenHeight;
                        imageView.getLayoutParams().width = screenWidth;
                        imageView.setImageBitmap(response);
                    }
                }, 0, 0, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the placeholder replaces the image; the toast is shown only
                        // while the fragment is still attached, since getActivity() returns null
                        // after detach.
                        imageView.setImageResource(R.drawable.no_photos);

                        // show toast if user is still on this activity
                        Activity activity = getActivity();
                        if (activity != null) {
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
