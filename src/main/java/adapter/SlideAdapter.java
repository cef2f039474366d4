/*
 * Pages through pairs of image URL and caption, and lends its page builder, createPage, to
 * MoviePagerAdapter. Each page is built on demand in instantiateItem, added to the container and
 * used as its own key, then removed in destroyItem.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/** Image slider of MovieDetailsActivity: one page per image URL, with its caption below. */
public class SlideAdapter extends PagerAdapter {
    private final Activity activity;
    private final ArrayList<String> imageUrls, captions;

    public SlideAdapter(Activity activity, ArrayList<String> imageUrls, ArrayList<String> captions) {
        this.activity = activity;
        this.imageUrls = imageUrls;
        this.captions = captions;
    }

    /** A page: the image filling the page, then one line per non-empty text. */
    static LinearLayout createPage(Activity activity, String imageUrl, String... texts) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A height of 0 with weight 1 makes the image take all the vertical space the text lines
        // leave, whatever their count.
        page.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        for (String text : texts) {
            if (text.equals(""))
                continue;
            TextView textView = new TextView(activity);
            textView.setText(text);
            page.addView(textView);
        }
        // Glide loads the image asynchronously, bound to the activity's lifecycle, so the page is
        // returned before the picture arrives.
        Glide.with(activity).load(imageUrl).into(image);
        return page;
    }

    @Override
    public int getCount() {
        // captions must be at least as long as imageUrls; otherwise building a later page throws
        // in captions.get(position).
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = createPage(activity, imageUrls.get(position), captions.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
