/*
 * Hosts a shared drawing canvas: it sends locally drawn items out through a listener, draws items
 * that arrive from other senders, and keeps an undo history that it replays to rebuild the canvas.
 * Line and erase items are gathered per sender in a stroke buffer until an item reports it is
 * finished, and then they become one undo segment. Rectangles, ovals and dots each become a
 * segment at once. Locking the canvas stops undo from going below the current history length.
 * Clearing the canvas or loading an image resets the history, the buffer and that lock. A side
 * drawer holds the controls for color, shape mode, brush size, background, image loading, saving
 * and sharing, and some of them depend on whether premium has been bought.
 */
package com.zentazo.drawcast.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.MediaRouteButton;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.fourmob.colorpicker.ColorPickerDialog;
import com.fourmob.colorpicker.ColorPickerSwatch;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zentazo.drawcast.CastPadActivity;
import com.zentazo.drawcast.CastPadApplication;
import com.zentazo.drawcast.MainActivity;
import com.zentazo.drawcast.Preferences;
import com.zentazo.drawcast.R;
import com.zentazo.drawcast.helpers.LocalServer;
import com.zentazo.drawcast.messages.BackgoundColorMessage;
import com.zentazo.drawcast.messages.ClearMessage;
import com.zentazo.drawcast.messages.DrawDotMessage;
import com.zentazo.drawcast.messages.DrawLineMessage;
import com.zentazo.drawcast.messages.DrawOvalMessage;
import com.zentazo.drawcast.messages.DrawRectMessage;
import com.zentazo.drawcast.messages.DrawableItem;
import com.zentazo.drawcast.messages.EraseMessage;
import com.zentazo.drawcast.messages.LoadImageMessage;
import com.zentazo.drawcast.messages.LockCanvasMessage;
import com.zentazo.drawcast.messages.RegisterMessage;
import com.zentazo.drawcast.messages.UndoMessage;
import com.zentazo.drawcast.utils.Action;
import com.zentazo.drawcast.utils.Utils;
import com.zentazo.drawcast.views.BrushStyleIndicator;
import com.zentazo.drawcast.views.CastPadCanvas;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * The canvas calls back through CastPadCanvasListener with each item drawn on this device. The
 * host activity must implement DrawFragmentListener, and onAttach casts it to that type, so any
 * other host fails when the fragment is attached.
 */
public class DrawFragment extends Fragment implements CastPadCanvas.CastPadCanvasListener {

    public static final String TAG = "DrawFragment";
    /**
     * Request code passed to startActivityForResult by the choose-image button and matched in
     * onActivityResult.
     */
    private static final int SELECT_PHOTO = 0;

    /**
     * Argument keys are written by newInstance and read back in onCreate. The two values are only
     * used for the aspect-ratio sizing in onCreateView.
     */
    private static final String CLIENT_WINDOW_WIDTH = "client_window_width";
    private static final String CLIENT_WINDOW_HEIGHT = "client_window_height";
    /**
     * Key for this device's entry in mStrokeBuffer, and the sender id for local undos.
     * undoFromSender treats a segment whose sender id is null as belonging to this id.
     */
    private final String THIS_DEVICE = "this_device";
    //==========================================================================================
    /*
    Colors
     */
    private int[] mPaidColors = new int[]{
                                          R.color.premium_1,
                                          R.color.premium_2,
                                          R.color.premium_3,
                                          R.color.premium_4,
                                          R.color.premium_5,
                                          R.color.premium_6,
                                          R.color.premium_7,
                                          R.color.premium_8,
                                          R.color.premium_9,
                                          R.color.premium_10,
                                          R.color.premium_11,
                                          R.color.premium_12,
                                          R.color.premium_13,
                                          R.color.premium_14,
                                          R.color.premium_15,
                                          R.color.premium_16,
                                          R.color.premium_17,
                                          R.color.premium_18,
                                          R.color.premium_19,
                                          R.color.premium_20,
                                          R.color.premium_21,
                                          R.color.premium_22,
                                          R.color.premium_23,
                                          R.color.premium_24,
                                          R.color.premium_25,
                                          R.color.premium_26,
                                          R.color.premium_27,
                                          R.color.premium_28,
                                          R.color.premium_29,
                                          R.color.premium_30};
    /**
     * Like mPaidColors, this holds color resource ids at first. onCreateView overwrites each entry
     * in place with the parsed color value, so both arrays hold color ints when the palette
     * dialogs read them.
     */
    private int[] mFreeColors = new int[]{
                                          R.color.free_1,
                                          R.color.free_2,
                                          R.color.free_3,
                                          R.color.free_4,
                                          R.color.free_5};

    /**
     * Background color shown in the background picker as the current choice. It starts as white in
     * onCreateView and changes when a color is picked locally. remoteBackgroundColor changes only
     * the view.
     */
    private int mBackgroundColor;
    //==========================================================================================
    /*
    Views
     */

    // Views
    private ImageView mBackground;
    /**
     * Surface the items are drawn onto. It reports local items back through onDrawMessage and
     * redraws stored items through drawItem.
     */
    private CastPadCanvas mCastPadCanvas;
    private AdView mAdView;
    /**
     * Drawer that holds the mControls panel. Most control actions close it once they are done, and
     * onCreateView opens it at start.
     */
    private DrawerLayout mDrawerLayout;

    // ActionBar & SystemUI
    private MediaRouteButton mMediaRouteButton;
    /**
     * Window decor view whose system UI flags hideSystemUI sets. It is assigned in onCreateView
     * just before the first hideSystemUI call, which reads it.
     */
    private View mDecorView;
    /**
     * Purchase button. onResume removes it from its parent for premium users, and the null parent
     * check makes that removal happen only once.
     */
    private ImageButton mUnlockButton;
    private ScrollView mControls;

    // Color Pickers
    private ColorPickerDialog mColorPickerDialog;
    /**
     * Created once per view in onCreateView. Its selection listener updates the background and
     * sends a BackgoundColorMessage. setupBackgroundColorControl reinitializes it each time it is
     * shown.
     */
    private ColorPickerDialog mBackgroundColorPickerDialog;

    //==========================================================================================
    /*
        Control Logic

        Also history, as it's concerned about the logic of keeping track of
        what has been done, and how to undo it.
     */
    private UndoHistory mUndoHistory;
    /**
     * In-progress strokes, keyed by sender id, with THIS_DEVICE for local input. Items pile up in
     * a sender's list until one reports isFinished. The whole list then becomes a Segment and a
     * fresh list takes its place. Buffered items are not in the undo history, so redrawFromHistory
     * does not redraw them. Clear, lock and image load empty the map.
     */
    private HashMap<String, ArrayList<DrawableItem>> mStrokeBuffer;

    /**
     * One unit of undo: the items of one stroke or shape and the sender they came from.
     */
    private class Segment {
        private ArrayList<DrawableItem> mStrokes;
        private String mSenderId;

        /**
         * The list is kept as given, not copied. Each caller puts a new list into mStrokeBuffer
         * right after building a segment, so later items never land in a committed segment. The
         * sender id comes from the first item, so the list must not be empty. Callers only build a
         * segment right after adding an item.
         */
        public Segment(ArrayList<DrawableItem> drawableItems) {
            mStrokes = drawableItems;
            mSenderId = drawableItems.get(0).getSenderId();
        }

        /**
         * Single-item segment, used for rectangles, ovals and dots, which arrive as one complete
         * message.
         */
        public Segment(DrawableItem drawableItem) {
            mStrokes = new ArrayList<>();
            mStrokes.add(drawableItem);
            mSenderId = drawableItem.getSenderId();
        }

        /**
         * May return null for items whose own sender id is null. undoFromSender maps that case to
         * THIS_DEVICE.
         */
        public String getSenderId() {
            return mSenderId;
        }
    }

    /**
     * Ordered list of segments, oldest first. redrawFromHistory replays it in this order. The lock
     * index it checks is the fragment's mUndoLockIndex, which its clear method also resets.
     */
    private class UndoHistory {
        private ArrayList<Segment> mSegments;

        public UndoHistory() {
            mSegments = new ArrayList<>();
        }

        public void addUndoSegment(DrawableItem drawableItem) {
            mSegments.add(new Segment(drawableItem));
        }
        public void addUndoSegment(Segment segment) {
            mSegments.add(segment);
        }

        /**
         * Removes the newest segment from the given sender only, so one person's undo never
         * removes another person's work. Segments below mUndoLockIndex count as locked: once the
         * history is no longer than the lock index, undo does nothing. Example: with the lock at 4
         * and 5 segments, one undo is allowed. After that the length is 4 and further undos are
         * ignored. The search only looks at segments from the lock index up, so a locked segment
         * is never removed.
         */
        public void undoFromSender(String senderId) {
            if (mUndoLockIndex >= getLength()) return;

            // Starting the iterator at size() puts it past the last segment, so each previous()
            // call walks from the newest segment to the oldest.
            ListIterator<Segment> li = mSegments.listIterator(mSegments.size());
            // previousIndex() is the index that previous() would return next, so the walk stops
            // before any locked index. Example: with the lock at 2 and 4 segments, only indices 3
            // and 2 are checked.
            while(li.hasPrevious() && li.previousIndex() >= mUndoLockIndex) {
                Segment currentSegment = li.previous();
                // A null segment sender matches only THIS_DEVICE, and a non-null one is compared
                // with equals. The senderId argument must not be null when a null-sender segment
                // is reached, because senderId.equals is called on it.
                if((currentSegment.getSenderId() == null && senderId.equals(THIS_DEVICE)) ||
                        (currentSegment.getSenderId() != null && currentSegment.getSenderId().equals(senderId))) {
                    // Removes the segment that previous() just returned. The return makes each
                    // call remove at most one segment.
                    li.remove();
                    return;
                }
            }
        }

        /**
         * With the history gone, nothing is left below the lock, so the lock index starts over.
         */
        public void clear() {
            mSegments.clear();
            mUndoLockIndex = 0;
        }

        /**
         * Returns the live list, not a copy. redrawFromHistory iterates it directly.
         */
        public ArrayList<Segment> getUndoHistory() {
            return mSegments;
        }

        public int getLength() {
            return mSegments.size();
        }
    }

    /**
     * Number of history segments that undo may not go below. It is set to the history length each
     * time the canvas is locked, and back to 0 when the history is cleared.
     */
    private int mUndoLockIndex;

    //==========================================================================================
    /*
    Communications
     */

    public interface DrawFragmentListener {
        /**
         * The fragment calls these methods on the host to pass local actions on. The draw,
         * background, clear, undo, register and image methods are each called from somewhere in
         * this fragment. onLockCanvas is not called here.
         */
        void onDrawMessage(DrawLineMessage drawMessage);
        void onDrawMessage(DrawOvalMessage drawOvalMessage);
        void onDrawMessage(DrawRectMessage drawRectMessage);
        void onDrawMessage(DrawDotMessage drawDotMessage);
        void onDrawMessage(EraseMessage eraseMessage);
        void onBackgroundColorMessage(BackgoundColorMessage backgoundColorMessage);
        void onClear(ClearMessage clearMessage);
        void onUndo();
        void onRegisterMessage(RegisterMessage registerMessage);
        void onImageSelected(String imageUrl);
        void onLockCanvas(LockCanvasMessage lockCanvasMessage);
    }

    /**
     * Set in onAttach by casting the activity. onDetach leaves it set.
     */
    private DrawFragmentListener mListener;
    
    //==========================================================================================
    /*
    Density
     */

    private float mDensity;

    //==========================================================================================

    public static DrawFragment newInstance(int clientWindowWidth, int clientWindowHeight) {
        // Width and height go into the fragment's arguments, which the framework keeps if the
        // fragment is recreated. Example: newInstance(1280, 720) gives a 16:9 aspect ratio in
        // onCreateView.
        DrawFragment fragment = new DrawFragment();
        Bundle args = new Bundle();
        args.putInt(CLIENT_WINDOW_WIDTH, clientWindowWidth);
        args.putInt(CLIENT_WINDOW_HEIGHT, clientWindowHeight);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Client window size in the client's own units. Both stay 0 if the fragment has no arguments.
     */
    private int mClientWindowWidth;
    private int mClientWindowHeight;


    public DrawFragment() {
        // No undo segment is locked at first.
        mUndoLockIndex = 0;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments, both sizes stay 0. The post in onCreateView then computes a canvas
        // height of 0 and skips registration.
        if (getArguments() != null) {
            mClientWindowWidth = getArguments().getInt(CLIENT_WINDOW_WIDTH);
            mClientWindowHeight = getArguments().getInt(CLIENT_WINDOW_HEIGHT);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_draw, container, false);
        // Display density, used by the brush-size dialog to scale the stored brush size for the
        // seek bar and the indicator.
        mDensity = getActivity().getResources().getDisplayMetrics().density;

        final Context context = getActivity();
        // The view starts with a white background. This field is what the background picker shows
        // as the current color.
        mBackgroundColor = Color.WHITE;

        // Find Views
        mCastPadCanvas = (CastPadCanvas) view.findViewById(R.id.drawcast_canvas);
        mBackground = (ImageView) view.findViewById(R.id.background);
        mControls = (ScrollView) view.findViewById(R.id.left_controls);
        mAdView = (AdView) view.findViewById(R.id.ad_view);
        mMediaRouteButton = (MediaRouteButton) view.findViewById(R.id.media_route_button);
        mDrawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);

        // Set View Properties & Add Listeners
        mBackground.setBackgroundColor(mBackgroundColor);
        // The cast manager drives the route button, which shows cast devices and connects to them.
        CastPadApplication.getCastManager(getActivity())
                .addMediaRouterButton(mMediaRouteButton);
        // From here on, local drawing reaches onDrawMessage in this fragment.
        mCastPadCanvas.setListener(this);


        // Converts each entry in place, from resource id to color string to color int. Entries are
        // overwritten, so the loops expect resource ids on entry.
        for (int i = 0; i < mPaidColors.length; i++) {
            mPaidColors[i] = Color.parseColor(getString(mPaidColors[i]));
        }
        for (int i = 0; i < mFreeColors.length; i++) {
            mFreeColors[i] = Color.parseColor(getString(mFreeColors[i]));
        }


        // Picking a background color changes the view locally, closes the drawer and sends the
        // color int to the listener.
        mBackgroundColorPickerDialog = new ColorPickerDialog();
        mBackgroundColorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                mBackgroundColor = color;
                mBackground.setBackgroundColor(color);
                mDrawerLayout.closeDrawer(mControls);
                mListener.onBackgroundColorMessage(new BackgoundColorMessage(color));
            }
        });
        // Setup the control panel
        setupControls(context, inflater, view);

        // Scale the draw view on load so that it's aspect ratio matches the
        // ChromeCast window and so that Android users can get an idea of what
        // Chromecast users are seeing.
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams castPadViewParams = mCastPadCanvas.getLayoutParams();
                ViewGroup.LayoutParams backgroundViewParams = mBackground.getLayoutParams();
                // If the client height is 0, the ratio is infinite, or NaN when both sizes are 0.
                // Either way the computed height becomes 0 and the registration below is skipped.
                float aspectRatio = (float)mClientWindowWidth / (float)mClientWindowHeight;
                castPadViewParams.height = (int) ((float)mCastPadCanvas.getWidth() / aspectRatio);
                backgroundViewParams.height = castPadViewParams.height;
                mCastPadCanvas.requestLayout();

                // Register device with the ChromeCast Client
                if (mCastPadCanvas.getWidth() != 0 && castPadViewParams.height != 0) {
                    mListener.onRegisterMessage(new RegisterMessage(mCastPadCanvas.getWidth(), castPadViewParams.height, getResources().getDisplayMetrics().density, Utils.getAppVersionCode(getActivity())));
                    if (!Preferences.getHasPremium(context)) {
                        // Load an ad into the AdMob banner view.
                        AdRequest adRequest = new AdRequest.Builder()
                                .build();
                        mAdView.loadAd(adRequest);
                    }
                }
            }
        });

        // Hide SystemUI
        mDecorView = getActivity().getWindow().getDecorView();
        hideSystemUI();

        // Instantiate some members
        mStrokeBuffer = new HashMap<>();

        // The controls drawer starts open.
        mDrawerLayout.openDrawer(mControls);
        return view;
    }

    /**
     * setupUndoControl creates mUndoHistory. None of the other setup methods use the history at
     * setup time, but their click handlers do later.
     */
    private void setupControls(final Context context, final LayoutInflater inflater, View drawFragmentView) {
        setupClearCanvasButton(context, inflater, drawFragmentView);
        setupUndoControl(context, inflater, drawFragmentView);
        setupBrushControls(context, inflater, drawFragmentView);
        setupBackgroundColorControl(context, inflater, drawFragmentView);
        setupImageAndSharingControls(context, inflater, drawFragmentView);
    }

    private void setupClearCanvasButton(final Context context, final LayoutInflater inflater, final View drawFragmentView) {
        // Only the positive button clears. It removes the background image, clears the canvas,
        // history and buffer (clearing the history also resets the undo lock) and then tells the
        // listener. The dialog is dismissed whichever button is pressed.
        final DialogInterface.OnClickListener clearCanvasDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        mBackground.setImageResource(android.R.color.transparent);
                        mCastPadCanvas.clear();
                        mUndoHistory.clear();
                        mStrokeBuffer.clear();
                        mListener.onClear(new ClearMessage());
                        mDrawerLayout.closeDrawer(mControls);
                        break;
                }
                dialog.dismiss();
            }
        };


        ImageButton clearCanvasButton = (ImageButton)drawFragmentView.findViewById(R.id.clear_canvas);
        clearCanvasButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The same listener serves both buttons. For the negative button it only dismisses
                // the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.confirm_clear_canvas))
                        .setPositiveButton(getString(R.string.yes), clearCanvasDialogClickListener)
                        .setNegativeButton(getString(R.string.no), clearCanvasDialogClickListener).show();
            }
        });
    }

    private void setupUndoControl(final Context context, final LayoutInflater inflater, final View drawFragmentView) {
        // A new history is created each time the view is built, so history from an earlier view is
        // not carried over.
        mUndoHistory = new UndoHistory();
        ImageButton undoButton = (ImageButton)drawFragmentView.findViewById(R.id.undo);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The undo goes out to the listener first. Then it is applied here with
                // THIS_DEVICE as the sender, which removes this device's newest unlocked segment
                // and redraws.
                mListener.onUndo();
                undo(new UndoMessage(THIS_DEVICE));
            }
        });
    }

    private void setupBrushControls(final Context context, final LayoutInflater inflater, final View drawFragmentView) {
        ImageButton brushColorPalette = (ImageButton)drawFragmentView.findViewById(R.id.brush_color_pallette);
        ImageButton brushColorPicker = (ImageButton)drawFragmentView.findViewById(R.id.brush_color_picker);
        ImageButton brushSize = (ImageButton)drawFragmentView.findViewById(R.id.brush_size);

        final ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
        colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                mCastPadCanvas.setColor(color);
                mDrawerLayout.closeDrawer(mControls);
            }
        });
        brushColorPalette.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Premium decides both the title and which palette is offered. The canvas's
                // current color is preselected.
                colorPickerDialog.initialize(Preferences.getHasPremium(getActivity())
                                                ? R.string.select_color
                                                : R.string.select_color_free,
                                             Preferences.getHasPremium(getActivity())
                                                ? mPaidColors
                                                : mFreeColors,
                                             mCastPadCanvas.getColor(),
                                             5,
                                             2);
                colorPickerDialog.show(getFragmentManager(), "colorpicker");
            }
        });
        brushColorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-premium users get a snackbar with a purchase action instead of the free
                // color picker. The action needs a MainActivity host.
                if (!Preferences.getHasPremium(context)) {
                    Snackbar.make(mDrawerLayout, context.getString(R.string.color_picker_purchase_prompt), Snackbar.LENGTH_LONG)
                            .setAction("Purchase", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((MainActivity)getActivity()).purchase();
                                }
                            }).show();
                } else {
                    // Free-form picker that starts at the current color and also shows it as the
                    // old color. Only the OK button applies a new color. Dismissing the dialog any
                    // other way leaves the brush unchanged.
                    View colorPickerView = inflater.inflate(R.layout.color_picker, null);
                    final ColorPicker picker = (ColorPicker) colorPickerView.findViewById(R.id.picker);
                    SaturationBar saturationBar = (SaturationBar) colorPickerView.findViewById(R.id.saturation_bar);

                    picker.setColor(mCastPadCanvas.getColor());
                    picker.setOldCenterColor(mCastPadCanvas.getColor());
                    picker.addSaturationBar(saturationBar);

                    new AlertDialog.Builder(getActivity())
                            .setTitle(context.getString(R.string.select_new_color))
                            .setView(colorPickerView)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    mCastPadCanvas.setColor(picker.getColor());
                                    mDrawerLayout.closeDrawer(mControls);
                                }
                            })
                            .show();
                }
            }
        });

        final ImageButton brushMode = (ImageButton)drawFragmentView.findViewById(R.id.brush_mode);
        final ImageButton ovalMode = (ImageButton)drawFragmentView.findViewById(R.id.oval_mode);
        final ImageButton rectMode = (ImageButton)drawFragmentView.findViewById(R.id.rect_mode);
        final ImageButton lineMode = (ImageButton)drawFragmentView.findViewById(R.id.line_mode);
        final ImageButton eraserMode = (ImageButton)drawFragmentView.findViewById(R.id.eraser_mode);

        // Only the button state is set here. The canvas's mode is not changed.
        brushMode.setSelected(true);

        // Clears every mode button and then selects the one that was tapped, so exactly one stays
        // selected.
        View.OnClickListener modeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                brushMode.setSelected(false);
                ovalMode.setSelected(false);
                rectMode.setSelected(false);
                lineMode.setSelected(false);
                eraserMode.setSelected(false);
                switch (view.getId()) {
                    case R.id.brush_mode:
                        mCastPadCanvas.setMode(CastPadCanvas.BRUSH_MODE);
                        brushMode.setSelected(true);
                        break;
                    case R.id.oval_mode:
                        mCastPadCanvas.setMode(CastPadCanvas.OVAL_MODE);
                        ovalMode.setSelected(true);
                        break;
                    case R.id.rect_mode:
                        mCastPadCanvas.setMode(CastPadCanvas.RECT_MODE);
                        rectMode.setSelected(true);
                        break;
                    case R.id.line_mode:
                        mCastPadCanvas.setMode(CastPadCanvas.LINE_MODE);
                        lineMode.setSelected(true);
                        break;
                    case R.id.eraser_mode:
                        mCastPadCanvas.setMode(CastPadCanvas.ERASER_MODE);
                        eraserMode.setSelected(true);
                        break;
                }
                mDrawerLayout.closeDrawer(mControls);
            }
        };

        brushMode.setOnClickListener(modeClickListener);
        ovalMode.setOnClickListener(modeClickListener);
        rectMode.setOnClickListener(modeClickListener);
        lineMode.setOnClickListener(modeClickListener);
        eraserMode.setOnClickListener(modeClickListener);

        brushSize.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                View brushSizeView = inflater.inflate(R.layout.brush_size_dialog, null);

                SeekBar brushSizeAdjustor = (SeekBar) brushSizeView.findViewById(R.id.brush_size_adjuster);
                // The seek bar maximum scales with density. Example: a density of 2.0 gives a
                // maximum of 200.
                brushSizeAdjustor.setMax((int)(100*getResources().getDisplayMetrics().density));
                // The starting position and the indicator use the brush size times density. This
                // is set before the change listener is attached, so setting it does not call
                // setBrushSize.
                brushSizeAdjustor.setProgress((int)(mCastPadCanvas.getBrushSize() * mDensity));

                final BrushStyleIndicator brushStyleIndicator = (BrushStyleIndicator) brushSizeView.findViewById(R.id.brush_size_indicator);
                brushStyleIndicator.setBrushSize(mCastPadCanvas.getBrushSize() * mDensity);

                brushSizeAdjustor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int newBrushSize, boolean fromUser) {
                        // Progress is clamped to at least 1, so dragging to 0 gives a brush size
                        // of 1. The raw progress value then goes to both the indicator and the
                        // canvas.
                        if (newBrushSize <= 0) newBrushSize = 1;
                        brushStyleIndicator.setBrushSize(newBrushSize);
                        mCastPadCanvas.setBrushSize(newBrushSize);

                    }
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });

                // Size changes apply live while the bar moves. OK only closes the drawer.
                new AlertDialog.Builder(getActivity())
                        .setTitle(context.getString(R.string.set_brush_size))
                        .setView(brushSizeView)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mDrawerLayout.closeDrawer(mControls);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Opens the shared background dialog created in onCreateView, with the premium-based palette
     * and the current mBackgroundColor preselected.
     */
    private void setupBackgroundColorControl(final Context context, final LayoutInflater inflater, final View drawFragmentView) {
        ImageButton backColorPaletteButton = (ImageButton)drawFragmentView.findViewById(R.id.show_background_color);
        backColorPaletteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mBackgroundColorPickerDialog.initialize(Preferences.getHasPremium(getActivity())
                                                            ? R.string.select_color
                                                            : R.string.select_color_free,
                                                        Preferences.getHasPremium(getActivity())
                                                            ? mPaidColors
                                                            : mFreeColors,
                                                        mBackgroundColor,
                                                        5,
                                                        2);
                mBackgroundColorPickerDialog.show(getFragmentManager(), "backgroundcolorpicker");
            }
        });
    }

    /**
     * Choose, save and share each go through MainActivity.checkPermissions with
     * WRITE_EXTERNAL_STORAGE. The first Action runs the work once permission is available, and the
     * second does nothing.
     */
    private void setupImageAndSharingControls(final Context context, final LayoutInflater inflater, final View drawFragmentView) {
        ImageButton chooseImageButton = (ImageButton)drawFragmentView.findViewById(R.id.choose_image);
        chooseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getContext()).checkPermissions(
                        new CastPadActivity.Permission(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                "CastPad needs to be able to write to external storage in order to first save, then share an image.",
                                new Action() {
                                    @Override
                                    public void call() {
                                        // The picked image comes back to onActivityResult under
                                        // SELECT_PHOTO.
                                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                                        photoPickerIntent.setType("image/*");
                                        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                                    }
                                },
                                new Action() {
                                    @Override
                                    public void call() {}
                                }
                        )
                );
            }
        });

        ImageButton saveButton = (ImageButton)drawFragmentView.findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getContext()).checkPermissions(
                        new CastPadActivity.Permission(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                "CastPad needs to be able to write to external storage in order to save an image.",
                                new Action() {
                                    @Override
                                    public void call() {
                                        // Asks for a file name. The name is used as typed, with
                                        // ".png" added.
                                        final EditText input = new EditText(getActivity());
                                        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                                        input.setHint(getActivity().getString(R.string.image_name));
                                        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                                .setTitle(getActivity().getString(R.string.image_name))
                                                .setView(input)
                                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        String value = input.getText().toString();
                                                        // An empty name saves nothing, and the dialog closes
                                                        // without any message.
                                                        if(value.length() > 0) {
                                                            // Example: the name "Sunset" gives Sunset.png in a
                                                            // CastPad folder at the root of external storage.
                                                            // FileOutputStream overwrites any existing file with
                                                            // that name.
                                                            File file = new File(Environment.getExternalStorageDirectory()+"/CastPad/",value+".png");

                                                            try {
                                                                if(!file.exists()){//if the file doesn't exist create it
                                                                    // mkdirs creates the CastPad folder the first time.
                                                                    // createNewFile then makes the empty file.
                                                                    file.getParentFile().mkdirs();
                                                                    file.createNewFile();
                                                                }

                                                                FileOutputStream fos = new FileOutputStream(file);
                                                                // The background view's drawing cache gives its
                                                                // rendered image, color and any loaded picture. It
                                                                // is drawn first and the canvas bitmap second, so
                                                                // strokes sit on top. The merged bitmap has the
                                                                // canvas's size.
                                                                mBackground.setDrawingCacheEnabled(true);
                                                                mBackground.buildDrawingCache(true);
                                                                Bitmap merged = Bitmap.createBitmap(mCastPadCanvas.getWidth(), mCastPadCanvas.getHeight(), Bitmap.Config.ARGB_8888);
                                                                Canvas canvas = new Canvas(merged);
                                                                canvas.drawBitmap(mBackground.getDrawingCache(), 0, 0, null);
                                                                canvas.drawBitmap(mCastPadCanvas.getBitmap(), 0, 0, null);

                                                                // PNG is lossless, so the quality value of 100 has
                                                                // no effect.
                                                                merged.compress(Bitmap.CompressFormat.PNG, 100, fos);

                                                                // Turns the cache back off once the merged bitmap no
                                                                // longer needs it.
                                                                mBackground.setDrawingCacheEnabled(false);

                                                                fos.flush();
                                                                fos.close();
                                                                // The media scan broadcast makes the new file show
                                                                // up in gallery apps.
                                                                Intent mediaScanIntent = new Intent(
                                                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                                Uri contentUri = Uri.fromFile(file);
                                                                mediaScanIntent.setData(contentUri);
                                                                getActivity().sendBroadcast(mediaScanIntent);
                                                                Snackbar.make(mDrawerLayout, getContext().getString(R.string.file_saved_at)+file.getAbsolutePath(), Snackbar.LENGTH_SHORT).show();
                                                            } catch (IOException e) {
                                                                Log.i(TAG, "Could not create file");
                                                                Snackbar.make(mDrawerLayout, "Could not save the image", Snackbar.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    }
                                                })
                                                .create();
                                        // Replaces the builder's view with the same input plus 25
                                        // px of spacing on each side.
                                        dialog.setView(input, 25, 25, 25, 25);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.show();
                                    }
                                },
                                new Action() {
                                    @Override
                                    public void call() {}
                                }
                        )
                );

            }
        });

        ImageButton shareButton = (ImageButton)drawFragmentView.findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((MainActivity)getContext()).checkPermissions(
                        new CastPadActivity.Permission(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                "CastPad needs to be able to read from external storage in order to load a background image.",
                                new Action() {
                                    @Override
                                    public void call() {
                                        // Builds the same merged image as Save, but writes a JPEG
                                        // to the temp file from Utils. That file is overwritten on
                                        // each share.
                                        File file = Utils.getTempFile();

                                        try {
                                            if(!file.exists()){//if the file doesn't exist create it
                                                file.getParentFile().mkdirs();
                                                file.createNewFile();
                                            }

                                            FileOutputStream fos = new FileOutputStream(file);
                                            mBackground.setDrawingCacheEnabled(true);
                                            mBackground.buildDrawingCache(true);
                                            Bitmap merged = Bitmap.createBitmap(mCastPadCanvas.getWidth(), mCastPadCanvas.getHeight(), Bitmap.Config.ARGB_8888);
                                            Canvas canvas = new Canvas(merged);
                                            canvas.drawBitmap(mBackground.getDrawingCache(), 0, 0, null);
                                            canvas.drawBitmap(mCastPadCanvas.getBitmap(), 0, 0, null);

                                            // JPEG stores no alpha channel.
                                            merged.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                                            mBackground.setDrawingCacheEnabled(false);

                                            fos.flush();
                                            fos.close();
                                            // Opens the system chooser to send the JPEG through a
                                            // file Uri.
                                            final Intent share = new android.content.Intent(
                                                    android.content.Intent.ACTION_SEND);
                                            share.setType("image/jpeg");
                                            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                            getActivity().startActivity(Intent.createChooser(
                                                    share,
                                                    getString(R.string.share_your_drawing)));
                                        } catch (IOException e) {
                                            Log.i(TAG, "Could not create file");
                                            Snackbar.make(mDrawerLayout, "Could not share the image", Snackbar.LENGTH_SHORT).show();
                                        }
                                    }
                                },
                                new Action() {
                                    @Override
                                    public void call() {

                                    }
                                }
                        )
                );

            }
        });

        // Kept in a field so that onResume can remove it for premium users.
        mUnlockButton = (ImageButton)drawFragmentView.findViewById(R.id.unlock);
        mUnlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).purchase();
            }
        });
    }

    /**
     * Draws at once, then buffers the item under its sender. Example: a sender's three line items,
     * where the third isFinished, become one Segment of three items, so one undo removes the whole
     * stroke.
     */
    public void remoteDraw(DrawLineMessage drawLineMessage) {
        mCastPadCanvas.drawItem(drawLineMessage);
        // The first item from a sender creates that sender's list.
        if (mStrokeBuffer.get(drawLineMessage.getSenderId()) == null) {
            mStrokeBuffer.put(drawLineMessage.getSenderId(), new ArrayList<DrawableItem>());
        }
        mStrokeBuffer.get(drawLineMessage.getSenderId()).add(drawLineMessage);

        if (drawLineMessage.isFinished()) {
            mUndoHistory.addUndoSegment(new Segment(mStrokeBuffer.get(drawLineMessage.getSenderId())));
            mStrokeBuffer.put(drawLineMessage.getSenderId(), new ArrayList<DrawableItem>());
        }
    }

    /**
     * A rectangle arrives complete, so it becomes its own segment right away with no buffering.
     */
    public void remoteDraw(DrawRectMessage drawRectMessage) {
        mCastPadCanvas.drawItem(drawRectMessage);
        mUndoHistory.addUndoSegment(drawRectMessage);
    }

    public void remoteDraw(DrawOvalMessage drawOvalMessage) {
        mCastPadCanvas.drawItem(drawOvalMessage);
        mUndoHistory.addUndoSegment(drawOvalMessage);
    }

    public void remoteDraw(DrawDotMessage drawDotMessage) {
        mCastPadCanvas.drawItem(drawDotMessage);
        mUndoHistory.addUndoSegment(drawDotMessage);
    }

    /**
     * Erase strokes are buffered and committed the same way as lines. Replaying the history in
     * order keeps each erase after the strokes it covered.
     */
    public void remoteDraw(EraseMessage eraseMessage) {
        mCastPadCanvas.drawItem(eraseMessage);
        if (mStrokeBuffer.get(eraseMessage.getSenderId()) == null) {
            mStrokeBuffer.put(eraseMessage.getSenderId(), new ArrayList<DrawableItem>());
        }
        mStrokeBuffer.get(eraseMessage.getSenderId()).add(eraseMessage);

        if (eraseMessage.isFinished()) {
            mUndoHistory.addUndoSegment(new Segment(mStrokeBuffer.get(eraseMessage.getSenderId())));
            mStrokeBuffer.put(eraseMessage.getSenderId(), new ArrayList<DrawableItem>());
        }
    }

    /**
     * Local line items go to the listener and then into the THIS_DEVICE buffer. This method does
     * not draw; the canvas reports items it handles itself. The segment's sender id comes from the
     * first item, and if that is null, undoFromSender still matches it to THIS_DEVICE.
     */
    @Override
    public void onDrawMessage(DrawLineMessage drawMessage) {
        mListener.onDrawMessage(drawMessage);
        if (mStrokeBuffer.get(THIS_DEVICE) == null) {
            mStrokeBuffer.put(THIS_DEVICE, new ArrayList<DrawableItem>());
        }
        mStrokeBuffer.get(THIS_DEVICE).add(drawMessage);

        if (drawMessage.isFinished()) {
            mUndoHistory.addUndoSegment(new Segment(mStrokeBuffer.get(THIS_DEVICE)));
            mStrokeBuffer.put(THIS_DEVICE, new ArrayList<DrawableItem>());
        }
    }

    /**
     * Local shapes and dots are sent out and stored as single-item segments.
     */
    @Override
    public void onDrawMessage(DrawOvalMessage drawOvalMessage) {
        mListener.onDrawMessage(drawOvalMessage);
        mUndoHistory.addUndoSegment(drawOvalMessage);
    }

    @Override
    public void onDrawMessage(DrawRectMessage drawRectMessage) {
        mListener.onDrawMessage(drawRectMessage);
        mUndoHistory.addUndoSegment(drawRectMessage);
    }

    @Override
    public void onDrawMessage(DrawDotMessage drawDotMessage) {
        mListener.onDrawMessage(drawDotMessage);
        mUndoHistory.addUndoSegment(drawDotMessage);
    }

    /**
     * Local erase items are buffered under THIS_DEVICE until one reports isFinished, the same way
     * local line items are.
     */
    @Override
    public void onDrawMessage(EraseMessage eraseMessage) {
        mListener.onDrawMessage(eraseMessage);
        if (mStrokeBuffer.get(THIS_DEVICE) == null) {
            mStrokeBuffer.put(THIS_DEVICE, new ArrayList<DrawableItem>());
        }
        mStrokeBuffer.get(THIS_DEVICE).add(eraseMessage);

        if (eraseMessage.isFinished()) {
            mUndoHistory.addUndoSegment(new Segment(mStrokeBuffer.get(THIS_DEVICE)));
            mStrokeBuffer.put(THIS_DEVICE, new ArrayList<DrawableItem>());
        }
    }

    /**
     * Removes the sender's newest unlocked segment, or nothing if none qualifies. The whole canvas
     * is then rebuilt from the remaining segments rather than erasing one item.
     */
    public void undo(UndoMessage undoMessage) {
        mUndoHistory.undoFromSender(undoMessage.getSenderId());
        redrawFromHistory();
    }

    /**
     * Keeps the background and replays every segment oldest first, so later strokes and erases
     * layer the same way they did when first drawn. Buffered strokes that are not finished are not
     * replayed.
     */
    public void redrawFromHistory() {
        mCastPadCanvas.clearAndKeepBackground();
        for (Segment s : mUndoHistory.getUndoHistory()) {
            for (DrawableItem item : s.mStrokes) {
                mCastPadCanvas.drawItem(item);
            }
        }
    }

    /**
     * Resets the same state as a local clear confirmation, but does not send a message back to the
     * listener.
     */
    public void remoteClear(ClearMessage clearMessage) {
        mBackground.setImageResource(android.R.color.transparent);
        mCastPadCanvas.clear();
        mUndoHistory.clear();
        mStrokeBuffer.clear();
    }

    /**
     * Ion loads the image into the background view. The canvas, history and buffer are reset when
     * loading completes, whether or not it failed.
     */
    public void remoteLoadImage(LoadImageMessage loadImageMessage) {
        Toast.makeText(getContext(), getActivity().getString(R.string.loading_image_message), Toast.LENGTH_SHORT).show();
        Ion.with(mBackground).load(loadImageMessage.getUrl()).setCallback(new FutureCallback<ImageView>() {
            @Override
            public void onCompleted(Exception e, ImageView result) {
                mCastPadCanvas.clear();
                mUndoHistory.clear();
                mStrokeBuffer.clear();
            }
        });
    }

    /**
     * The incoming message carries nothing this fragment uses.
     */
    public void remoteLockCanvas(LockCanvasMessage lockCanvasMessage) {
        lockCanvas();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public void remoteBackgroundColor(BackgoundColorMessage backgoundColorMessage) {
        mBackground.setBackgroundColor(Color.parseColor(backgoundColorMessage.getColor()));
    }

    /**
     * Locks every current segment. Example: with 7 segments the lock becomes 7, and undo does
     * nothing until new segments are added. Clearing the buffer drops strokes in progress. Their
     * later items start a new buffer and commit as a shorter segment.
     */
    public void lockCanvas() {
        mUndoLockIndex = mUndoHistory.getLength();
        mStrokeBuffer.clear();
        // Display a message to indicate that history has been lost
        Snackbar.make(mDrawerLayout, getContext().getString(R.string.canvas_has_been_locked), Snackbar.LENGTH_LONG).show();
    }

    /**
     * Set when a photo is picked. onActivityResult runs before onResume, so the next onResume
     * skips its redraw once and resets the flag.
     */
    private boolean mImageChosen = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch(requestCode) {
            case SELECT_PHOTO:
                // Only RESULT_OK is handled, so a cancelled pick changes nothing.
                if(resultCode == Activity.RESULT_OK){
                    mImageChosen = true;
                    Uri selectedImage = imageReturnedIntent.getData();
                    mCastPadCanvas.clear();
                    mDrawerLayout.closeDrawer(mControls);
                    Snackbar.make(mDrawerLayout, getContext().getString(R.string.loading_image_message), Snackbar.LENGTH_SHORT).show();
                    // One Ion load shows the image in the background view. A second load copies it
                    // to the temp file. The copy's callback resets the canvas, history and buffer
                    // again, which also drops anything drawn while the copy was in progress.
                    Ion.with(mBackground).load(selectedImage.toString());
                    Ion.with(getActivity())
                        .load(selectedImage.toString())
                        .write(Utils.getTempFile())
                        .setCallback(new FutureCallback<File>() {
                            @Override
                            public void onCompleted(Exception e, File result) {
                                mCastPadCanvas.clear();
                                mUndoHistory.clear();
                                mStrokeBuffer.clear();
                                // The receiver is only told once the copy it will fetch is written.
                                if (e == null) {
                                    mListener.onImageSelected("http://" + Utils.getIpAddress(getActivity()) + ":" + LocalServer.PORT);
                                }
                            }
                        });
                }
                break;
        }
    }

    /**
     * Runs the delayed hideSystemUI. Runnables posted with postDelayed go out as messages with
     * what = 0, so removeMessages(0) cancels a pending hide.
     */
    private Handler mHideHandler = new Handler();

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The local server is started on each resume and destroyed in onStop.
        LocalServer.startServer();
        // Premium users have the unlock button removed from the column of controls that holds it.
        // Ads are hidden for them on each resume.
        if (Preferences.getHasPremium(getActivity()) && mUnlockButton.getParent() != null) {
            ((ViewGroup) mUnlockButton.getParent()).removeView(mUnlockButton);
        }
        // Ad visibility is set again on each resume, so buying premium hides ads on the next
        // resume.
        mAdView.setVisibility(Preferences.getHasPremium(getActivity()) ? View.GONE : View.VISIBLE);
        hideSystemUI();

        // Draw from history to ensure nothing is out of synch.
        if (!mImageChosen) {
            // Posted so the redraw runs once the canvas has been laid out.
            mCastPadCanvas.post(new Runnable() {
                @Override
                public void run() {
                    redrawFromHistory();
                }
            });
        } else {
            mImageChosen = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement DrawFragmentListener.
        mListener = (DrawFragmentListener)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the local server. onResume starts it again.
        LocalServer.destroy();
    }

    /**
     * Getting focus schedules hideSystemUI after 2000 ms. Losing focus cancels any pending hide.
     */
    public void focusChanged(boolean hasFocus) {
        if (hasFocus)
            delayHideUI();
        else
            mHideHandler.removeMessages(0);
    }

    private void delayHideUI() {
        // Cancels an earlier request first, so only one hide is pending at a time.
        mHideHandler.removeMessages(0);
        mHideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSystemUI();
            }
        }, 2000);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void hideSystemUI() {
        // Below API 19 nothing happens, since the immersive sticky flag is only available from 19
        // on.
        if (Build.VERSION.SDK_INT >= 19) {
            mDecorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            // The listener is set again on each call. Setting it replaces the previous one, so
            // only one listener is active.
            mDecorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // When the sticky immersive flag is gone, for example after the system
                            // bars were shown, the hide is scheduled again after 2000 ms.
                            if ((visibility & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == 0) {
                                // Immersive mode disabled, re-arm the timer
                                delayHideUI();
                            }
                        }
                    });
        }
    }
}
