/*
 * Photo picker screen with nine buttons and nine thumbnails. Each time it becomes visible, and on
 * the refresh menu item, thumbnail n is loaded from /photos/a00n_thumb.jpg through PhotoCache into
 * the nth image view; a thumbnail whose load call throws is hidden. Tapping button n opens
 * UploadPhotoActivity with the photo number n and the name a00n as extras.
 */
package xyz.obviren.renthouse.firebase.test;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;

import photo.PhotoCache;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class SelectPhotoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Button n pairs with thumbnail n: the button opens the upload screen for photo n and the
     * thumbnail shows that photo's small image.
     */
    Button button1;
    Button button2;
    Button button3;
    Button button4;
    Button button5;
    Button button6;
    Button button7;
    Button button8;
    Button button9;

    ImageView thumbnail1;
    ImageView thumbnail2;
    ImageView thumbnail3;
    ImageView thumbnail4;
    ImageView thumbnail5;
    ImageView thumbnail6;
    ImageView thumbnail7;
    ImageView thumbnail8;
    ImageView thumbnail9;

    /**
     * The file names are fixed, so slot n always reads a00n_thumb.jpg for n from 1 to 9.
     */
    private void loadThumbnails() {
        loadThumbnail("a001_thumb.jpg", thumbnail1);
        loadThumbnail("a002_thumb.jpg", thumbnail2);
        loadThumbnail("a003_thumb.jpg", thumbnail3);
        loadThumbnail("a004_thumb.jpg", thumbnail4);
        loadThumbnail("a005_thumb.jpg", thumbnail5);
        loadThumbnail("a006_thumb.jpg", thumbnail6);
        loadThumbnail("a007_thumb.jpg", thumbnail7);
        loadThumbnail("a008_thumb.jpg", thumbnail8);
        loadThumbnail("a009_thumb.jpg", thumbnail9);

    }

    private void loadThumbnail(String photoFile, ImageView imageView) {
        try {
            if (photoFile != null) {
                // The path is the /photos/ folder plus the name, e.g. /photos/a003_thumb.jpg for
                // slot 3.
                PhotoCache.loadImage(this, "/photos/" + photoFile, imageView, true);
            } else if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only an exception thrown by the load call itself reaches here; the view is then
            // hidden.
            if (imageView != null) imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == IdRes.action_refresh) {
            loadThumbnails();
            // Returning true marks the item handled, so super is not called.
            return true;
        } else if (id == IdRes.action_exit || id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Stays -1 only for a view that matches none of the nine ids; onCreate sets this listener
        // on the nine buttons alone.
        int photoNo = -1;

        Intent uploadPhotoIntent = new Intent(this, UploadPhotoActivity.class);

        int vId = v.getId();
        if (vId == IdRes.btn1) {
            photoNo = 1;
        } else if (vId == IdRes.btn2) {
            photoNo = 2;
        } else if (vId == IdRes.btn3) {
            photoNo = 3;
        } else if (vId == IdRes.btn4) {
            photoNo = 4;
        } else if (vId == IdRes.btn5) {
            photoNo = 5;
        } else if (vId == IdRes.btn6) {
            photoNo = 6;
        } else if (vId == IdRes.btn7) {
            photoNo = 7;
        } else if (vId == IdRes.btn8) {
            photoNo = 8;
        } else if (vId == IdRes.btn9) {
            photoNo = 9;
        }

        // Example: button 5 gives photoNo 5 and name a005; the a00 prefix yields a three-digit
        // suffix only because n is a single digit.
        String photoName = "a00" + photoNo;

        // UploadPhotoActivity receives the number under "no" as an int and the name under "name"
        // as a String.
        uploadPhotoIntent.putExtra("no", photoNo);
        uploadPhotoIntent.putExtra("name", photoName);

        startActivity(uploadPhotoIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on first display and on every return to this screen, such as back from
        // UploadPhotoActivity, so the thumbnails reload each time.
        loadThumbnails();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(LayoutRes.activity_fb_select_photo);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        button1 = findViewById(IdRes.btn1);
        button2 = findViewById(IdRes.btn2);
        button3 = findViewById(IdRes.btn3);
        button4 = findViewById(IdRes.btn4);
        button5 = findViewById(IdRes.btn5);
        button6 = findViewById(IdRes.btn6);
        button7 = findViewById(IdRes.btn7);
        button8 = findViewById(IdRes.btn8);
        button9 = findViewById(IdRes.btn9);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);

        thumbnail1 = findViewById(IdRes.iv1_thumb);
        thumbnail2 = findViewById(IdRes.iv2_thumb);
        thumbnail3 = findViewById(IdRes.iv3_thumb);
        thumbnail4 = findViewById(IdRes.iv4_thumb);
        thumbnail5 = findViewById(IdRes.iv5_thumb);
        thumbnail6 = findViewById(IdRes.iv6_thumb);
        thumbnail7 = findViewById(IdRes.iv7_thumb);
        thumbnail8 = findViewById(IdRes.iv8_thumb);
        thumbnail9 = findViewById(IdRes.iv9_thumb);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menu_fb_select_photo, menu);

        // Returning true makes the menu visible.
        return true;
    }

}
