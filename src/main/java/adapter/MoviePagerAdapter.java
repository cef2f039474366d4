/*
 * Builds each slider page from one index of six parallel lists, handing layout and image loading
 * to SlideAdapter.createPage. A tap on the page opens MovieDetailsActivity with that index's id
 * and type. The lists are kept by reference and read when a page is built or tapped, so they must
 * stay equally long and aligned by index.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.brineno.app.charge.activity.MovieDetailsActivity;

import java.util.ArrayList;

/** Top-movies slider of MovieActivity: one page per index of the parallel lists; a tap opens the movie's details. */
public class MoviePagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final ArrayList<String> imageUrls, titles, subtitles, genres, ids, types;

    public MoviePagerAdapter(Activity activity, ArrayList<String> imageUrls, ArrayList<String> titles,
                             ArrayList<String> subtitles, ArrayList<String> genres, ArrayList<String> ids,
                             ArrayList<String> types) {
        this.activity = activity;
        this.imageUrls = imageUrls;
        this.titles = titles;
        this.subtitles = subtitles;
        this.genres = genres;
        this.ids = ids;
        this.types = types;
    }

    @Override
    public int getCount() {
        // The page count comes from imageUrls alone. If titles, subtitles, genres, ids or types is
        // shorter, get(position) throws IndexOutOfBoundsException once that page is built or
        // tapped.
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LinearLayout page = SlideAdapter.createPage(activity, imageUrls.get(position),
                titles.get(position), subtitles.get(position), genres.get(position));
        // The listener reads ids and types at tap time with the captured position, so the lists
        // must still hold that index when the page is tapped.
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MovieDetailsActivity.class);
                intent.putExtra("id", ids.get(position));
                intent.putExtra("type", types.get(position));
                activity.startActivity(intent);
            }
        });
        // The adapter attaches the page itself, as PagerAdapter expects, and destroyItem later
        // removes that same object.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
