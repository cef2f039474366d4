/*
 * Gives access to two private SharedPreferences files: "share_preferences" for app data and
 * "movie_genre" for the genre list. saveGenreList writes that list as a JSON string, which
 * AppHelper.getGenreTitle parses.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

public class PrefsHelper {

    public static SharedPreferences getAppPreferences(Context _context) {
        return _context.getSharedPreferences("share_preferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getGenrePreferences(Context _context) {
        return _context.getSharedPreferences("movie_genre", Context.MODE_PRIVATE);
    }

    public static void saveGenreList(Context _context, JSONArray genreList) {
        SharedPreferences preferences = getGenrePreferences(_context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("genre_list", genreList.toString());
        // apply commits to memory at once and writes to disk in the background.
        editor.apply();
    }
}
