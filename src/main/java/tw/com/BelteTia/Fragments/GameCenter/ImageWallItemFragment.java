/*
 * Shows one image, loaded from the url argument through the shared ImageManager, and closes the
 * screen through the activity's back action when the user drags downward across it.
 */
package tw.com.BelteTia.Fragments.GameCenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dalvevio.solvalix.R;

import tw.com.BelteTia.CustomSDK.ImageManager;

public class ImageWallItemFragment extends Fragment {

    private String imageUrl;
    private ImageView imageView;
    private ImageManager imageLoader;
    private final String tag = "Frag_images_wall";
    float touchDownX = 0, touchUpX = 0;
    float touchDownY = 0, touchUpY = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_images_wall_item, container, false);
        final Bundle bundle = getArguments();

        // Without a url argument, imageUrl stays null and is still passed to showImage.
        if (bundle != null && bundle.containsKey("url")) {
            imageUrl = bundle.getString("url");

        }


        imageView = (ImageView) v.findViewById(R.id.iv_images);
        imageLoader = ImageManager.getInstance();
        imageLoader.showImage(imageUrl, imageView);


        // swiping down closes the image
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {


                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchUpX = event.getX();
                    touchUpY = event.getY();

                    // A drag counts when it moves down by more than 50 px; for example, down at y
                    // 100 and up at y 180 gives 80 and goes back. Horizontal movement is ignored.
                    if ((touchUpY - touchDownY) > 50) {
                        getActivity().onBackPressed();
                    }
                }

                // Returning true consumes ACTION_DOWN, which Android requires for the later
                // ACTION_UP to reach this listener.
                return true;
            }
        });

        return v;
    }

}
