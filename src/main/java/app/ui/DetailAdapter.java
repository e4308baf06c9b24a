/*
 * Fills a list row with a title, subtitle and image taken from three parallel lists at the same
 * position, and gives both texts one typeface and colour. The images list holds Base64 text that
 * is decoded into a bitmap for each row.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obsator.incaseof.R;

import java.util.ArrayList;

public final class DetailAdapter extends ArrayAdapter {
    public final AppCompatActivity activity;
    public final ArrayList items;
    public final ArrayList images;
    public final ArrayList subtitles;
    public final Typeface typeface;

    public DetailAdapter(AppCompatActivity context, ArrayList items, ArrayList subtitles, ArrayList images, Typeface typeface) {
        super(context, R.layout.detail_list_row, items);
        this.activity = context;
        this.items = items;
        this.images = images;
        this.subtitles = subtitles;
        this.typeface = typeface;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so scrolling rebuilds
        // each visible row.
        View row = activity.getLayoutInflater().inflate(R.layout.detail_list_row, null, true);
        ImageView imgView = row.findViewById(R.id.detail_image);
        TextView txtTitle = row.findViewById(R.id.detail_title);
        TextView txtSubTitle = row.findViewById(R.id.detail_subtitle);
        String title = this.items.get(position).toString();
        // All three lists are read by the same index, and the row count comes from items, so
        // subtitles and images must be at least as long as items or this throws
        // IndexOutOfBoundsException.
        String subtitle = this.subtitles.get(position).toString();
        // Images are stored Base64-encoded
        byte[] imgData = Base64.decode(this.images.get(position).toString().getBytes(), Base64.NO_WRAP);
        // decodeByteArray returns null when the bytes are not a valid image, and setImageBitmap
        // then leaves the view empty.
        Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);

        txtTitle.setTypeface(typeface);
        txtSubTitle.setTypeface(typeface);
        imgView.setImageBitmap(bmp);
        txtTitle.setText(title);
        txtSubTitle.setText(subtitle);
        Resources viewResources = activity.getResources();
        txtTitle.setTextColor(viewResources.getColor(R.color.colorMenuRowText));
        txtSubTitle.setTextColor(viewResources.getColor(R.color.colorMenuRowText));

        return row;
    }
}
