/*
 * Lets the user type a caption, pick one of seven fonts and a colour, and renders it into a
 * transparent bitmap shown in the preview image. The add button opens the input panel. Done
 * renders the text through createTextBitmap and enables the other controls. Font and colour
 * changes re-render using the stored text. Send saves the last rendered bitmap and passes its file
 * path, with the incoming video path, to SetWatermarkActivity. The click handler and both listener
 * classes share the text, fontName, textColor, textSize and textBitmap fields, and an interstitial
 * is loaded at creation and shown after sending.
 */
package com.calsaro.videowatermark.addwatermark.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.calsaro.videowatermark.addwatermark.R;

import java.io.File;

import unnamed.WatermarkState;
import yuku.ambilwarna.AmbilWarnaDialog;

@SuppressLint("NewApi")
public class PhotoTextEditor extends Activity implements OnClickListener {

    private Button addTextButton;
    public Button setColorButton;
    private Button doneButton;
    private ImageView sendButton;
    private EditText textInput;
    private ImageView imageView = null;


    private String videoPath;
    private AmbilWarnaDialog colorPicker;
    /**
     * Built at construction time as an inner-class instance bound to this activity, then
     * registered on the font spinner in onCreate.
     */
    private OnItemSelectedListener itemSelectedListener = new FontSelectionListener();
    private LinearLayout panel;
    /**
     * Used for every render; it changes only when the colour picker's OK callback runs.
     */
    private int textColor = Color.BLACK;
    /**
     * Holds either "default" or the spinner position as a string, which createTextBitmap turns
     * into an asset name under font/.
     */
    private String fontName = "default";
    /**
     * Pixel size passed to Paint.setTextSize for each render.
     */
    private int textSize = 150;
    private Button deleteButton;
    private Spinner fontSpinner;
    /**
     * Stays null until done stores the typed text, or until the first spinner callback replaces
     * null with an empty string; delete resets it to null.
     */
    private String text = null;
    /**
     * False until the first onItemSelected call, which only arms the listener and does not
     * re-render.
     */
    private boolean spinnerReady = false;
    /**
     * Last bitmap produced by createTextBitmap; send saves whatever is held here.
     */
    private Bitmap textBitmap = null;
    private final String TAG = PhotoTextEditor.class.getSimpleName();
    private ImageView backButton;

    private InterstitialAd interstitialAd;

    /**
     * Starts an asynchronous load; the callbacks do nothing, so readiness is only checked later
     * through isAdLoaded in showInterstitialAd.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fbintertital2));
        // Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression callback
            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }


    /**
     * Must run after setContentView, because findViewById searches the inflated layout and returns
     * null before that.
     */
    private void bindViews() {
        addTextButton = (Button) findViewById(R.id.btnaddtext);
        setColorButton = (Button) findViewById(R.id.btnsetcolor);
        fontSpinner = (Spinner) findViewById(R.id.spinner1);
        doneButton = (Button) findViewById(R.id.btndone);
        sendButton = (ImageView) findViewById(R.id.btnsend);
        textInput = (EditText) findViewById(R.id.edittxt);
        panel = (LinearLayout) findViewById(R.id.panel);
        deleteButton = (Button) findViewById(R.id.btndelete);
        imageView = (ImageView) findViewById(R.id.imageView1);
        backButton = (ImageView) findViewById(R.id.btn_back);
    }


    /**
     * Returns a new ARGB_8888 bitmap of the same size, with the original drawn onto it at the
     * given alpha, from 0 (invisible) to 255 (opaque).
     */
    public Bitmap withAlpha(Bitmap originalImage, int alpha) {
        Bitmap transBitmap = Bitmap.createBitmap(originalImage.getWidth(),
                originalImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transBitmap);
        canvas.drawARGB(0, 0, 0, 0);

        Paint p = new Paint();
        // The paint alpha scales every source pixel, so with alpha 0 nothing visible is drawn and
        // the result stays fully transparent.
        p.setAlpha(alpha);
        canvas.drawBitmap(originalImage, 0, 0, p);

        return transBitmap;
    }


    /**
     * Shows the ad only when it has finished loading and is not invalidated; in every other case
     * the call does nothing.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            if (interstitialAd.isAdInvalidated()) {
                return;
            }
            // Ad was loaded, show it
            interstitialAd.show();
        }
    }

    /**
     * Measures the text with a Paint set up for the given size, colour and optional asset font,
     * then draws it onto a transparent bitmap sized to fit. The result is also cached in
     * textBitmap.
     */
    public Bitmap createTextBitmap(String text,
                                   float textSize, int textColor, boolean useFont,
                                   String fontName) {

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);

        // A custom typeface is loaded only when useFont is true and fontName is non-null and not
        // "default"; for example, fontName "3" loads font/3.ttf. Otherwise the Paint keeps its
        // default typeface.
        if (useFont) {
            if (fontName != null) {
                if (!fontName.equals("default")) {
                    Typeface face = Typeface.createFromAsset(getAssets(),
                            "font/" + fontName + ".ttf");
                    paint.setTypeface(face);
                }
            }
        }

        // ascent() is negative, so negating it gives the distance from the top to the baseline.
        // For example, an ascent of -139.2 gives a baseline of 139.
        float baseline = (int) (-paint.ascent()); // ascent() is negative
        // Adding 1 before the int cast keeps the width at least 1, even for empty text whose
        // measured width is 0, and Bitmap.createBitmap rejects a zero width.
        int width = (int) (paint.measureText(text) + 1.0);
        // Continuing the example, a descent of 36.5 gives a height of int(139 + 36.5 - 2) = 173.
        int height = (int) (baseline + paint.descent() - 2);
        // Passing a blank bitmap through withAlpha with alpha 0 gives a fully transparent canvas,
        // so only the glyphs drawn next are visible.
        Bitmap image = withAlpha(Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888), 0);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);

        // Send reads this cached copy, so every path that updates the preview must go through this
        // method.
        textBitmap = image;

        return image;
    }

    public ImageView getImageview() {
        return imageView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnaddtext) {

            // Prefills the input with the last rendered text so it can be edited instead of
            // retyped.
            if (text == null) {
                textInput.setText("");
            } else {
                textInput.setText(text);
            }

            panel.setVisibility(View.VISIBLE);

        } else if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btndelete) {
            // Delete clears the preview and the stored text, reopens the input panel and disables
            // the other controls until done is pressed again.
            imageView.setImageBitmap(null);
            text = null;
            panel.setVisibility(View.VISIBLE);
            fontName = "default";
            // When this changes the selection, FontSelectionListener fires, turns the null text
            // into an empty string and renders an empty bitmap.
            fontSpinner.setSelection(0);

            addTextButton.setClickable(false);
            setColorButton.setClickable(false);
            sendButton.setClickable(false);
            fontSpinner.setClickable(false);
            deleteButton.setClickable(false);

            textInput.setText("");
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.VISIBLE);

        } else if (v.getId() == R.id.btnsetcolor) {

            // The picker opens at opaque blue, not at the current textColor; the chosen colour
            // arrives in ColorPickerListener.onOk.
            colorPicker = new AmbilWarnaDialog(this, 0xFF0000FF,
                    new ColorPickerListener());
            colorPicker.show();

        } else if (v.getId() == R.id.btnsend) {

            // Uses the bitmap from the most recent render. Send only becomes clickable after done
            // has produced one.
            File imgFile = WatermarkState.saveBitmap(textBitmap);

            Intent mainSendIntent = new Intent(this, SetWatermarkActivity.class);
            // The path received under the extra "videoPath" is forwarded under the key
            // "videofilename".
            mainSendIntent.putExtra("videofilename", videoPath);
            mainSendIntent.putExtra("path", imgFile.toString());
            startActivity(mainSendIntent);

            finish();

            // Runs after the next screen is started and this one is finishing, so the ad appears
            // over the new screen.
            showInterstitialAd();

        } else if (v.getId() == R.id.btndone) {

            // Empty input shows a toast and returns, leaving the panel open and the controls as
            // they were.
            if (textInput.getText().toString() == null || textInput.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "Please Enter Text!", Toast.LENGTH_LONG).show();
                return;

            }

            setColorButton.setClickable(true);
            sendButton.setClickable(true);
            fontSpinner.setClickable(true);
            deleteButton.setClickable(true);
            addTextButton.setClickable(true);
            imageView.setVisibility(View.VISIBLE);
            // Stored before rendering so that later font and colour changes re-render the same
            // caption.
            text = textInput.getText().toString();


            imageView.setImageBitmap(createTextBitmap(text, textSize, textColor, true, fontName));
            panel.setVisibility(View.GONE);

            // Hides the soft keyboard using the window token of the input field.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);

        }

    }

    /**
     * Sets up a full-screen, title-less window, loads the interstitial, reads the video path,
     * wires the buttons and fills the font spinner.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.text_editor_layout);
        loadInterstitialAd();

        // Null if the starting intent has no "videoPath" extra; the value is forwarded unchanged
        // when sending.
        videoPath = getIntent().getStringExtra("videoPath");

        bindViews();

        addTextButton.setOnClickListener(this);
        setColorButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // These calls must follow setOnClickListener, which makes a view clickable again. Done
        // remains the only enabled control until text is rendered.
        addTextButton.setClickable(false);
        setColorButton.setClickable(false);
        sendButton.setClickable(false);
        fontSpinner.setClickable(false);
        deleteButton.setClickable(false);

        // Seven entries at positions 0 to 6. Only the position reaches fontName, not the label.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                PhotoTextEditor.this,
                android.R.layout.simple_dropdown_item_1line,
                new String[]{"default", "chiller", "curlz",
                        "forte", "gigi", "harington", "myriad"}) {

            @SuppressLint("ResourceAsColor")
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {

                View v = super.getDropDownView(position, convertView, parent);

                v.setBackgroundResource(R.drawable.drop_bg);

                ((TextView) v).setTextSize(25);
                ((TextView) v).setTextColor(Color.BLACK);
                ((TextView) v).setGravity(Gravity.CENTER);

                // Position 0 keeps the default typeface. Any other position previews
                // font/<position>.ttf, the same file createTextBitmap loads.
                if (position != 0) {
                    Typeface externalFont = Typeface.createFromAsset(getAssets(),
                            "font/" + position + ".ttf");
                    ((TextView) v).setTypeface(externalFont);

                }

                return v;
            }

            @SuppressWarnings("deprecation")
            @TargetApi(11)
            @SuppressLint("NewApi")
            public View getView(int position, View convertView, ViewGroup parent) {

                View v = super.getView(position, convertView, parent);

                ((TextView) v).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                ((TextView) v).setTextColor(Color.WHITE);
                ((TextView) v).setTextSize(20);

                if (position != 0) {
                    Typeface externalFont = Typeface.createFromAsset(getAssets(),
                            "font/" + position + ".ttf");
                    ((TextView) v).setTypeface(externalFont);

                }

                v.setVisibility(View.GONE);

                return v;
            }

        };

        fontSpinner.setAdapter(adapter);
        fontSpinner.setOnItemSelectedListener(itemSelectedListener);

    }

    /**
     * Re-renders the stored caption in the selected font. It ignores the first callback, which
     * comes from attaching the adapter.
     */
    public class FontSelectionListener implements OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parentView,
                                   View selectedItemView, int position, long id) {


            // Replaces null with an empty string so a later render never receives null text.
            if (text == null) {
                text = "";
            }


            // the first selection comes from setting the adapter and is ignored
            if (spinnerReady) {


                // The position becomes the asset name: position 2 gives "2", which loads
                // font/2.ttf. Position 0 is remapped to "default".
                fontName = "" + position;

                if (position == 0) {
                    fontName = "default";
                }


                if (text != null) {
                    imageView.setImageBitmap(createTextBitmap(text, textSize, textColor, true, fontName));
                }
            }

            // Set only after the check, so the first callback arms the listener without rendering.
            spinnerReady = true;

        }


        public void onNothingSelected(AdapterView<?> parentView) {
        }

    }

    /**
     * Applies the colour chosen in the picker; cancelling keeps the previous colour.
     */
    public class ColorPickerListener implements AmbilWarnaDialog.OnAmbilWarnaListener {

        @Override
        public void onCancel(AmbilWarnaDialog dialog) {
        }

        @Override
        public void onOk(AmbilWarnaDialog dialog, int color) {

            // Renders with the picked colour before storing it. If text is still an empty string,
            // this produces a 1-pixel-wide transparent bitmap.
            getImageview().setImageBitmap(createTextBitmap(text,
                    textSize, color, true, fontName));
            // Stored so that later font changes keep this colour.
            textColor = color;
        }

    }
}
