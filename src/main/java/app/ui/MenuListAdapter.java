/*
 * Builds rows for two menu lists chosen by mode. Mode 0 takes icons as drawable resource ids and
 * tints them. It enlarges the row when the activity's toString contains "Shortcuts", and shows
 * unread-count badges from PendingListStore when it contains "Alerts". Any other mode expects a
 * PanicActivity and decodes each icon from Base64 text. Items and icons are parallel lists read at
 * the same position.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsator.incaseof.PanicActivity;
import com.obsator.incaseof.R;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Objects;

public final class MenuListAdapter extends ArrayAdapter {
    public final int mode;
    public final AppCompatActivity activity;
    public final Typeface typeface;
    public final ArrayList items;
    public final ArrayList icons;

    public MenuListAdapter(AppCompatActivity context, ArrayList itemList, ArrayList iconList, Typeface typeface, int mode) {
        super(context, R.layout.menu_list_row, itemList);
        this.mode = mode;
        this.activity = context;
        this.items = itemList;
        this.icons = iconList;
        this.typeface = typeface;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (this.mode) {
            case 0: {
                // Icons come from drawable resources; some rows carry unread-count badges
                View row = activity.getLayoutInflater().inflate(R.layout.menu_list_row, null, true);
                ImageView imageView = row.findViewById(R.id.menu_row_icon);
                TextView textView = row.findViewById(R.id.menu_row_text);
                String text = this.items.get(position).toString();
                textView.setTypeface(this.typeface);
                textView.setText(text);
                // In mode 0 each icons entry must be an Integer resource id; any other type throws
                // ClassCastException.
                imageView.setImageResource((Integer) this.icons.get(position));
                textView.setTextColor(ContextCompat.getColor(activity, R.color.colorMenuRowText));
                imageView.setColorFilter(ContextCompat.getColor(activity, R.color.colorMenuRowText));
                TextView chatBadge = row.findViewById(R.id.chat_badge);
                TextView checklistBadge = row.findViewById(R.id.checklist_badge);
                TextView pollBadge = row.findViewById(R.id.poll_badge);
                // All three badges start hidden, so only rows matched below show one.
                chatBadge.setVisibility(View.GONE);
                checklistBadge.setVisibility(View.GONE);
                pollBadge.setVisibility(View.GONE);
                Objects.toString(activity);
                // The layout choice rests on the activity's toString, which by default includes
                // its class name, so it matches activities with Shortcuts in their name.
                if (activity.toString().contains("Shortcuts")) {
                    float density = activity.getResources().getDisplayMetrics().density;
                    // Converts dp to pixels, rounding to nearest: at density 2.0, 5dp gives 10px,
                    // 20dp gives 40px and 40dp gives 80px.
                    int left = (int) (5 * density + 0.5F);
                    int top = (int) (20 * density + 0.5F);
                    int size = (int) (40 * density + 0.5F);
                    row.setPadding(left, top, left, top);
                    imageView.getLayoutParams().height = size;
                    imageView.getLayoutParams().width = size;
                    textView.getLayoutParams().height = size;
                    // 17.5dp of top padding is (int) 35.5 = 35px at density 2.0, which moves the
                    // text down within the 40dp row height.
                    textView.setPadding(0, (int) (density * 17.5 + 0.5), 0, 0);
                    // On shortcut rows this replaces the row-text tint set above with the active
                    // colour.
                    imageView.setColorFilter(ContextCompat.getColor(activity, R.color.colorMenuActive));
                }

                if (activity.toString().contains("Alerts")) {
                    // Badges show the count, capped at "99+"
                    if (text.contains("Secure Chat")) {
                        // A count of 0 or below hides the badge, 1 to 99 shows the number and 100
                        // or more shows the cap; for example, 7 shows "7" and 150 shows "99+".
                        int count = PendingListStore.totalSize;
                        if (count <= 0) {
                            chatBadge.setVisibility(View.GONE);
                        } else if (count < 100) {
                            chatBadge.setText(Integer.toString(count));
                            chatBadge.setVisibility(View.VISIBLE);
                        } else {
                            chatBadge.setVisibility(View.VISIBLE);
                            chatBadge.setText("99+");
                        }
                    }

                    if (text.contains("Shared Checklist")) {
                        // The checklist badge reads totalCount and the poll badge reads keyCount,
                        // with the same three-way rule.
                        int count = PendingListStore.totalCount;
                        if (count <= 0) {
                            checklistBadge.setVisibility(View.GONE);
                        } else if (count < 100) {
                            checklistBadge.setText(Integer.toString(count));
                            checklistBadge.setVisibility(View.VISIBLE);
                        } else {
                            checklistBadge.setText("99+");
                            checklistBadge.setVisibility(View.VISIBLE);
                        }
                    }

                    if (text.contains("Polls")) {
                        int count = PendingListStore.keyCount;
                        if (count <= 0) {
                            pollBadge.setVisibility(View.GONE);
                        } else if (count < 100) {
                            pollBadge.setText(Integer.toString(count));
                            pollBadge.setVisibility(View.VISIBLE);
                        } else {
                            pollBadge.setVisibility(View.VISIBLE);
                            pollBadge.setText("99+");
                        }
                    }
                }

                return row;
            }
            default: {
                // Icons are Base64-encoded images
                PanicActivity panicActivity = (PanicActivity) this.activity;
                View row = panicActivity.getLayoutInflater().inflate(R.layout.menu_list_row, null, true);
                ImageView imageView = row.findViewById(R.id.menu_row_icon);
                TextView textView = row.findViewById(R.id.menu_row_text);
                String text = this.items.get(position).toString();
                byte[] imgData = Base64.decode(this.icons.get(position).toString().getBytes(), Base64.NO_WRAP);
                // Text that is not valid Base64 makes Base64.decode throw
                // IllegalArgumentException, and valid bytes that are not an image give a null
                // bitmap.
                Bitmap bmp = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
                textView.setTypeface(this.typeface);
                imageView.setImageBitmap(bmp);
                textView.setText(text);
                // Unlike mode 0, this mode does not tint the icon.
                textView.setTextColor(panicActivity.getResources().getColor(R.color.colorMenuRowText));
                return row;
            }
        }
    }
}
