/*
 * Applies one configurable look to Android views: text size and colour, fonts, pressed and
 * disabled backgrounds, list dividers, and dialog and preference layouts. Settings come from a
 * properties-based Config, loaded lazily from "/style.properties" unless setConfigStyle picked
 * another file. Every create or init method sends its view through initTextView, setColorStateList
 * or a setStateListDrawable overload, and these read the config keys declared below. Three kinds
 * of static state are shared across the process: typefaces cached inside the enum constants,
 * drawable ids resolved once by initDrawableIfNeeded, and ColorStateList caches keyed by colour
 * pairs. None of them is reset when the config changes.
 */
package com.dorlavia.android.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorlavia.android.util.log.LogUtil;
import com.dorlavia.android.util.resource.ApiLevelUtil;
import com.dorlavia.android.util.resource.ResourceUtil;
import com.dorlavia.util.Config;
import com.dorlavia.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static members, so every caller shares the same config, the same fonts and the same
 * drawable ids.
 */
public class Style {

    /**
     * Config keys. A key that is missing from the loaded file leaves the matching property of the
     * view unchanged, because each setter below first checks hasKey.
     */
    public static final String TEXT_SIZE = "style.text.size";
    public static final String TEXT_COLOR = "style.text.color";
    public static final String TEXT_TITLE_SIZE = "style.text.title.size";
    public static final String TEXT_TITLE_COLOR = "style.text.title.color";
    public static final String EDIT_TEXT_SIZE = "style.edit.text.size";
    public static final String EDIT_TEXT_COLOR = "style.edit.text.color";
    public static final String BUTTON_TEXT_SIZE = "style.button.text.size";
    public static final String BUTTON_TEXT_COLOR = "style.button.text.color";
    public static final String BUTTON_PRESSED_TEXT_COLOR = "style.button.pressed.text.color";
    public static final String CHECKBOX_TEXT_SIZE = "style.checkbox.text.size";
    public static final String CHECKBOX_TEXT_COLOR = "style.checkbox.text.color";
    public static final String CHECKBOX_CHECKED_TEXT_COLOR = "style.checkbox.checked.text.color";
    public static final String PREFERENCE_TITLE_SIZE = "style.preference.title.size";
    public static final String PREFERENCE_TITLE_COLOR = "style.preference.title.color";
    public static final String PREFERENCE_SUMMARY_SIZE = "style.preference.summary.size";
    public static final String PREFERENCE_SUMMARY_COLOR = "style.preference.summary.color";
    public static final String PREFERENCE_CATEGORY_SIZE = "style.preference.category.size";
    public static final String PREFERENCE_CATEGORY_COLOR = "style.preference.category.color";
    public static final String PREFERENCE_CATEGORY_BACKGROUNDCOLOR = "style.preference.category.backgroundColor";
    public static final String PREFERENCE_CATEGORY_GRAVITY = "style.preference.category.gravity";

    /**
     * Each constant names a font file under the assets folder "fonts/". Its typeface field is
     * filled on first use and then reused for as long as the process runs.
     */
    public enum TYPE_TYPEFACE {

        DEFAULT("default.ttf", null),
        LOADING("loading.ttf", null),
        BUTTON("button.ttf", null),
        TEXTVIEW("textview.ttf", null),
        CHECKBOX("checkbox.ttf", null);
        private String fileTTf;
        private Typeface typeface;

        private TYPE_TYPEFACE(String fileTTf, Typeface typeface) {
            this.fileTTf = fileTTf;
            this.typeface = typeface;
        }
    }

    /**
     * Tag used for the android.util.Log messages written by this class.
     */
    private static final String TAG = LogUtil.getUtilTagForClass(Style.class);
    /**
     * Drawable resource names that initDrawableIfNeeded resolves through ResourceUtil.
     */
    private static final String BUTTON_ENABLE_FILE_NAME = "button_enabled";
    private static final String BUTTON_DISABLED_FILE_NAME = "button_disabled";
    private static final String DIALOG_FILE_NAME = "dialog";
    private static final String LINEAR_LAYOUT_ENABLE_FILE_NAME = "linear_layout_enabled";
    private static final String LINEAR_LAYOUT_DISABLED_FILE_NAME = "linear_layout_disabled";
    /**
     * Resolved drawable ids. -1 means "no drawable", and every user checks for that value before
     * applying one.
     */
    private static int BUTTON_ENABLED_ID = -1;
    private static int BUTTON_DISABLED_ID = -1;
    private static int DIALOG_ID = -1;
    private static int LINEAR_LAYOUT_ENABLED_ID = -1;
    private static int LINEAR_LAYOUT_DISABLED_ID = -1;
    private static Config CONFIG;
    /**
     * Set to true before the lookups run, so the lookups happen only once even if nothing is
     * found.
     */
    private static boolean DRAWABLE_INITIALIZED;
    /**
     * Kept apart from the checkbox cache because the two kinds of view use different state specs
     * for the same colour pair.
     */
    private static final HashMap<Pair<Integer, Integer>, ColorStateList> colorStateListCache = new HashMap();
    private static final HashMap<Pair<Integer, Integer>, ColorStateList> checkBoxColorStateListCache = new HashMap();
    /**
     * Reusable lookup key. setColorStateList overwrites it on every call.
     */
    private static final Pair<Integer, Integer> PAIR_FINDER = new Pair(0, 0);

    /**
     * Loads the requested face if needed and returns the cached one. The result is never null
     * after loading, because loadTypeface falls back to DEFAULT or Typeface.DEFAULT.
     */
    public static Typeface getTypeface(Context context, TYPE_TYPEFACE typeFace) {

        Typeface result = null;
        switch (typeFace) {
            case LOADING:
                loadTypeface(context, TYPE_TYPEFACE.LOADING);
                result = TYPE_TYPEFACE.LOADING.typeface;
                break;
            case BUTTON:
                loadTypeface(context, TYPE_TYPEFACE.BUTTON);
                result = TYPE_TYPEFACE.BUTTON.typeface;
                break;
            case TEXTVIEW:
                loadTypeface(context, TYPE_TYPEFACE.TEXTVIEW);
                result = TYPE_TYPEFACE.TEXTVIEW.typeface;
                break;
            case CHECKBOX:
                loadTypeface(context, TYPE_TYPEFACE.CHECKBOX);
                result = TYPE_TYPEFACE.CHECKBOX.typeface;
                break;
            // Only DEFAULT reaches this branch, since every other constant has its own case.
            default:
                loadTypeface(context, TYPE_TYPEFACE.DEFAULT);
                result = TYPE_TYPEFACE.DEFAULT.typeface;
                break;
        }
        return result;
    }

    /**
     * Probes for the asset as a classpath resource "/assets/<path>" through the context class's
     * loader. It returns false when nothing is found or when closing the stream throws.
     */
    private static boolean fileAssetExist(Context context, String pathFile) {

        InputStream inputStream = null;
        boolean result = true;
        try {
            inputStream = context.getClass().getResourceAsStream(
                    "/assets/" + pathFile);
            if (inputStream == null) {
                result = false;
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Fallback chain for a face that is not yet cached: its own file, then default.ttf (through
     * one recursive call for DEFAULT), then Typeface.DEFAULT. Example: if button.ttf is missing
     * but default.ttf exists, BUTTON ends up sharing DEFAULT's face.
     */
    public static void loadTypeface(Context context, TYPE_TYPEFACE typeFace) {

        if (typeFace.typeface == null) {
            try {
                String pathFile = "fonts/" + typeFace.fileTTf;
                if (fileAssetExist(context, pathFile)) {
                    typeFace.typeface = Typeface.createFromAsset(context
                            .getAssets(), pathFile);
                }
            } catch (Throwable ignore) {
                // a font that fails to load falls back to the default one below
            } finally {
                // Runs even when createFromAsset throws, so the constant never stays null after
                // this method returns.
                if (typeFace.typeface == null) {
                    // Guards the recursion. When DEFAULT itself fails, the chain stops here
                    // instead of calling itself again.
                    if (typeFace != TYPE_TYPEFACE.DEFAULT) {
                        loadTypeface(context, TYPE_TYPEFACE.DEFAULT);
                    }
                    if (TYPE_TYPEFACE.DEFAULT.typeface != null) {
                        typeFace.typeface = TYPE_TYPEFACE.DEFAULT.typeface;
                    } else {
                        typeFace.typeface = Typeface.DEFAULT;
                    }
                }
            }
        }
    }

    /**
     * Button slots in the order they are styled. initDialog skips any slot the dialog does not
     * have.
     */
    private static final int[] DIALOG_BUTTONS_ID = new int[]{Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_NEUTRAL, Dialog.BUTTON_POSITIVE};

    /**
     * Must run after the dialog is shown. Until then findViewById and getButton may return null,
     * and the null checks below would then skip the styling.
     */
    public static void initDialog(AlertDialog dialog) {

        // Skipped only when the API level is below 14 and the manufacturer check matches "HUAWEI".
        // Every other device gets the styling.
        if (ApiLevelUtil.API_LEVEL >= 14 || !ApiLevelUtil.isManufacturer("HUAWEI")) {

            View tv = dialog.findViewById(android.R.id.title);
            // A title that is missing or not a TextView is only logged by initTextView.
            initTextView(tv, TEXT_TITLE_SIZE, TEXT_TITLE_COLOR);

            for (int id : DIALOG_BUTTONS_ID) {
                Button b = dialog.getButton(id);
                if (b != null) {
                    initButton(b);
                }
            }

            Button bPositive = dialog.getButton(Dialog.BUTTON_POSITIVE);
            Context context = dialog.getContext();
            // Makes sure DIALOG_ID has been resolved before the check below reads it.
            initDrawableIfNeeded(context);

            // The re-layout runs only when a dialog drawable exists and the dialog has a positive
            // button, which serves as the anchor for the walk up the view tree.
            if (Style.DIALOG_ID != -1 && bPositive != null) {
                // Requires three LinearLayout ancestors above the positive button. If the tree has
                // any other shape, only the title and the buttons are styled.
                if (bPositive.getParent() instanceof LinearLayout
                        && bPositive.getParent().getParent() instanceof LinearLayout
                        && bPositive.getParent().getParent().getParent() instanceof LinearLayout) {

                    ((LinearLayout) bPositive.getParent()).setBackgroundColor(Color.TRANSPARENT);
                    ((LinearLayout) bPositive.getParent().getParent()).setBackgroundColor(Color.TRANSPARENT);
                    ((LinearLayout) bPositive.getParent().getParent().getParent()).setBackgroundColor(Color.TRANSPARENT);
                    ((LinearLayout) bPositive.getParent().getParent()).setGravity(Gravity.CENTER);

                    // The topmost of the three ancestors. Each of its children receives the dialog
                    // background below.
                    LinearLayout ll = (LinearLayout) bPositive.getParent().getParent().getParent();

                    for (int i = 0; i < ll.getChildCount(); i++) {

                        View child = ll.getChildAt(i);
                        if (child == null) {
                            continue;
                        }

                        // Every child gets the dialog drawable, so the drawable's own look
                        // replaces the cleared ancestor backgrounds.
                        child.setBackgroundResource(Style.DIALOG_ID);
                        // The children of the first child lose their backgrounds and any image
                        // bitmaps, so only the dialog drawable shows behind them.
                        if (i == 0 && (child instanceof ViewGroup)) {
                            ViewGroup vg = (ViewGroup) child;
                            for (int l = 0; l < vg.getChildCount(); l++) {
                                View yo = vg.getChildAt(l);
                                yo.setBackgroundColor(Color.TRANSPARENT);
                                if (yo instanceof ImageView) {
                                    ((ImageView) yo).setImageBitmap(null);
                                }
                            }
                        }

                        // Makes the child that holds the button row fill the full width, so the
                        // centred buttons sit in the middle of the dialog.
                        if (child.equals(bPositive.getParent().getParent())) {
                            child.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }

                    // Removes the dividers between and around the restyled buttons.
                    hideDivider((LinearLayout) bPositive.getParent().getParent());
                    hideDivider((LinearLayout) bPositive.getParent());

                }

            }
        }
    }

    /**
     * Looked up by reflection once. The Boolean has three states: null means not tried yet, true
     * means usable, false means unavailable.
     */
    private static Method SHOW_DIVIDERS_METHOD;
    private static Boolean showDividersMethodSupported;

    @TargetApi(11)
    private static void hideDivider(LinearLayout linearLayout) {
        if (showDividersMethodSupported == null) {
            try {
                SHOW_DIVIDERS_METHOD = LinearLayout.class.getDeclaredMethod("setShowDividers", int.class);
                showDividersMethodSupported = true;
            } catch (Throwable ex) {
                showDividersMethodSupported = false;
                Logger.getLogger(Style.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (showDividersMethodSupported == true) {
            try {
                SHOW_DIVIDERS_METHOD.invoke(linearLayout, new Object[]{0});
            } catch (Throwable ex) {
                Logger.getLogger(Style.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Returns -1 when no dialog drawable was found. Callers must check for -1 before using the id.
     */
    public static int getDialogBackground(Context context) {
        initDrawableIfNeeded(context);
        return DIALOG_ID;
    }

    /**
     * Returns -1 when either of the two button drawables is missing.
     */
    public static int getButtonEnabledBackground(Context context) {
        initDrawableIfNeeded(context);
        return BUTTON_ENABLED_ID;
    }

    /**
     * Styles the title and summary of a preference row. A child that is absent is only logged.
     */
    public static void initPreference(View view) {
        View tv = view.findViewById(android.R.id.title);
        initTextView(tv, PREFERENCE_TITLE_SIZE, PREFERENCE_TITLE_COLOR);

        tv = view.findViewById(android.R.id.summary);
        initTextView(tv, PREFERENCE_SUMMARY_SIZE, PREFERENCE_SUMMARY_COLOR);
    }

    /**
     * The background colour goes on the whole row view, while gravity goes only on the title, and
     * only when the title is a TextView.
     */
    public static void initPreferenceCategory(View view) {
        View tv = view.findViewById(android.R.id.title);
        initTextView(tv, PREFERENCE_CATEGORY_SIZE, PREFERENCE_CATEGORY_COLOR);
        setBackgroundColorIfExists(view, PREFERENCE_CATEGORY_BACKGROUNDCOLOR);
        if (tv instanceof TextView) {
            setGravityIfExists((TextView) tv, PREFERENCE_CATEGORY_GRAVITY);
        }
    }

    /**
     * With isInvisible true, the layout gets the enabled and disabled background pair.
     */
    public static LinearLayout createLinearLayout(Context context, boolean isInvisible) {
        LinearLayout ll = new LinearLayout(context);
        return initLinearLayout(ll, isInvisible);
    }

    public static LinearLayout createLinearLayout(Context context) {
        return createLinearLayout(context, false);
    }

    public static LinearLayout initLinearLayout(LinearLayout layout) {
        return initLinearLayout(layout, false);
    }

    /**
     * A LinearLayout argument resolves to the public ViewGroup overload of setStateListDrawable,
     * so it uses the layout drawables and not the button ones.
     */
    public static LinearLayout initLinearLayout(LinearLayout layout, boolean isInvisible) {
        layout.setBaselineAligned(false);
        if (isInvisible) {
            setStateListDrawable(layout);
        }
        layout.setBaselineAligned(false);
        return layout;
    }

    /**
     * A plain View argument resolves to the private View overload, so the view gets the button
     * background with its pressed state.
     */
    public static View initView(View view, boolean isInvisible) {
        if (isInvisible) {
            setStateListDrawable(view);
        }
        return view;
    }

    public static CheckBox createCheckBox(Context context) {
        return createCheckBox(context, CHECKBOX_TEXT_SIZE, CHECKBOX_TEXT_COLOR, CHECKBOX_CHECKED_TEXT_COLOR);
    }

    /**
     * The checkbox text uses the checkbox typeface, which is applied after initTextView set the
     * textview face.
     */
    public static CheckBox createCheckBox(Context context, String sizeProperties, String color, String checkedColor) {
        CheckBox cb = new CheckBox(context);
        initCheckBox(cb, sizeProperties, color, checkedColor);
        return cb;
    }

    public static void initCheckBox(CheckBox checkBox, String sizeProperties, String color, String checkedColor) {
        initTextView(checkBox, sizeProperties, color);
        setColorStateList(checkBox, color, checkedColor);
        checkBox.setTypeface(getTypeface(checkBox.getContext(), TYPE_TYPEFACE.CHECKBOX));
    }

    public static Button createButton(Context context) {
        return createButton(context, BUTTON_TEXT_SIZE, BUTTON_TEXT_COLOR, BUTTON_PRESSED_TEXT_COLOR);
    }

    public static Button createButton(Context context, String sizeProperties, String color, String pressedColor) {
        Button b = new Button(context);
        initButton(b, sizeProperties, color, pressedColor);
        return b;
    }

    /**
     * The declared return type is Button, although a ToggleButton is built through the overload
     * below.
     */
    public static Button createToggleButton(Context context) {
        return createToggleButton(context, BUTTON_TEXT_SIZE, BUTTON_TEXT_COLOR, BUTTON_PRESSED_TEXT_COLOR);
    }

    public static ToggleButton createToggleButton(Context context, String sizeProperties, String color, String pressedColor) {
        ToggleButton b = new ToggleButton(context);
        initButton(b, sizeProperties, color, pressedColor);
        return b;
    }

    public static void initButton(Button button) {
        initButton(button, BUTTON_TEXT_SIZE, BUTTON_TEXT_COLOR, BUTTON_PRESSED_TEXT_COLOR);
    }

    /**
     * The order matters: initTextView sets a plain text colour, and setColorStateList then
     * replaces it with the state-aware list when the colour key exists.
     */
    public static void initButton(Button button, String sizeProperties, String color, String pressedColor) {
        initTextView(button, sizeProperties, color);
        setColorStateList(button, color, pressedColor);
        setStateListDrawable(button);
        button.setTypeface(getTypeface(button.getContext(), TYPE_TYPEFACE.BUTTON));
    }

    /**
     * Does nothing when the default colour key is missing. When the second key is missing,
     * Color.GRAY is used for it. Example: the colour is white and pressedColor is absent, so a
     * pressed or disabled button shows gray text and any other state shows white.
     */
    private static void setColorStateList(TextView button, String color, String pressedColor) {
        if (getConfig().hasKey(color)) {
            int cdef = getColor(color);
            int cp = Color.GRAY;
            if (getConfig().hasKey(pressedColor)) {
                cp = getColor(pressedColor);
            }

            PAIR_FINDER.setKey(cdef);
            PAIR_FINDER.setValue(cp);

            // Each cache (one for checkboxes, one for other views) is keyed by the (default,
            // pressed) colour pair. The shared finder avoids
            // allocating a key per lookup, but it is mutated on every call, so a fresh Pair must
            // be stored as the key.
            HashMap<Pair<Integer, Integer>, ColorStateList> cache = button instanceof CheckBox ? checkBoxColorStateListCache : colorStateListCache;
            // The lookup works without allocating a new key because PAIR_FINDER holds the same two
            // values that a stored Pair would.
            ColorStateList sl = cache.get(PAIR_FINDER);

            if (sl == null) {
                // ColorStateList picks the first matching spec. An unchecked or disabled checkbox
                // shows the second colour, and only a checked, enabled checkbox shows the default
                // colour.
                if (button instanceof CheckBox) {
                    int[][] states = new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{-android.R.attr.state_enabled},
                            new int[0]
                    };

                    int[] colors = new int[]{
                            cp,
                            cp,
                            cdef

                    };
                    sl = new ColorStateList(states, colors);
                } else {
                    // The empty last spec matches every state, so it must come last or it would
                    // hide the pressed and disabled entries.
                    int states[][] = {{android.R.attr.state_pressed}, {-android.R.attr.state_enabled}, {}};
                    int colors[] = {cp, cp, cdef};

                    sl = new ColorStateList(states, colors);
                }
                // Stores a new Pair and not PAIR_FINDER, because PAIR_FINDER is changed by the
                // next call.
                cache.put(new Pair(cdef, cp), sl);
            }

            button.setTextColor(sl);

        }

    }

    /**
     * Applies nothing when either layout drawable is missing, and the view then keeps its current
     * background.
     */
    public static void setStateListDrawable(ViewGroup linearLayout) {
        Context context = linearLayout.getContext();

        initDrawableIfNeeded(context);

        if (LINEAR_LAYOUT_ENABLED_ID != -1 && LINEAR_LAYOUT_DISABLED_ID != -1) {

            Drawable drawable = context.getResources().getDrawable(LINEAR_LAYOUT_ENABLED_ID);
            Drawable drawableDisabled = context.getResources().getDrawable(LINEAR_LAYOUT_DISABLED_ID);

            StateListDrawable sd = new StateListDrawable();
            sd.addState(new int[]{-android.R.attr.state_enabled}, drawableDisabled);
            sd.addState(new int[]{android.R.attr.state_enabled}, drawable);

            linearLayout.setBackgroundDrawable(sd);
        }
    }

    /**
     * Pressed is checked first, so a pressed view that is still enabled shows the disabled
     * drawable, and only a released, enabled view shows the enabled one.
     */
    private static void setStateListDrawable(View button) {
        Context context = button.getContext();
        initDrawableIfNeeded(context);

        if (BUTTON_ENABLED_ID != -1 && BUTTON_DISABLED_ID != -1) {
            Drawable drawable = context.getResources().getDrawable(BUTTON_ENABLED_ID);
            Drawable drawableDisabled = context.getResources().getDrawable(BUTTON_DISABLED_ID);
            StateListDrawable sd = new StateListDrawable();
            sd.addState(new int[]{android.R.attr.state_pressed}, drawableDisabled);
            sd.addState(new int[]{-android.R.attr.state_enabled}, drawableDisabled);
            sd.addState(new int[]{android.R.attr.state_enabled}, drawable);
            button.setBackgroundDrawable(sd);
        }
    }

    @TargetApi(11)
    public static Drawable createSelectableBackground(Context context, int colorNotSelectable) {
        Drawable drawableFromTheme;
        try {

            if (ApiLevelUtil.API_LEVEL >= 11) {

                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray ta = context.obtainStyledAttributes(attrs);
                StateListDrawable drawableFromThemeTmp = (StateListDrawable) ta.getDrawable(0);
                // Releases the TypedArray once the drawable has been read from it, since the
                // drawable stays valid afterwards.
                ta.recycle();

                drawableFromTheme = new StateListDrawable();
                ((StateListDrawable) drawableFromTheme).addState(new int[]{android.R.attr.state_pressed}, drawableFromThemeTmp);
            } else {
                drawableFromTheme = (StateListDrawable) context.getResources().getDrawable(android.R.drawable.list_selector_background);
            }

            ((StateListDrawable) drawableFromTheme).addState(new int[]{0}, new ColorDrawable(colorNotSelectable));
            ((StateListDrawable) drawableFromTheme).addState(new int[]{android.R.attr.stateNotNeeded}, new ColorDrawable(colorNotSelectable));
            return drawableFromTheme;
        } catch (Throwable e) {
            LogUtil.e(TAG, e);
            return null;
        }
    }

    /**
     * A transparent cache hint keeps the list from drawing a solid colour behind its rows while
     * scrolling.
     */
    public static void initListView(ListView listView) {

        listView.setCacheColorHint(Color.TRANSPARENT);

        if (getConfig().hasKey(Style.TEXT_TITLE_COLOR)) {
            // The divider fades from transparent to the title colour and back across its width. It
            // is 2 pixels high and is set only when the title colour is configured.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{Color.TRANSPARENT, getColor(TEXT_TITLE_COLOR), Color.TRANSPARENT});
            listView.setDivider(drawable);
            listView.setDividerHeight(2);
        }
    }

    public static ListView createListView(Context context) {
        ListView listView = new ListView(context);
        initListView(listView);
        return listView;
    }

    public static TextView createTextView(Context context, String sizeProperties, String color) {
        TextView tv = new TextView(context);
        initTextView(tv, sizeProperties, color);
        return tv;
    }

    public static TextView createTextView(Context context) {
        TextView tv = new TextView(context);
        initTextView(tv);
        return tv;
    }

    public static TextView createTextView(Context context, String sizeProperties, String colorEnable, String colorDisable) {
        TextView tv = new TextView(context);
        initTextView(tv, sizeProperties, colorEnable, colorDisable);
        return tv;
    }

    public static EditText createEditTextView(Context context) {
        EditText editTextView = new EditText(context);
        initEditTextView(editTextView);
        return editTextView;
    }

    /**
     * The second initTextView overrides size and colour with the title keys, but if a title key is
     * missing, the value set from the plain text key stays.
     */
    public static TextView createTitleTextView(Context context) {
        TextView tv = createTextView(context);
        initTextView(tv, TEXT_TITLE_SIZE, TEXT_TITLE_COLOR);
        return tv;
    }

    public static void initTextView(View view) {
        initTextView(view, TEXT_SIZE, TEXT_COLOR);
    }

    public static void initEditTextView(EditText view) {
        initTextView(view, EDIT_TEXT_SIZE, EDIT_TEXT_COLOR);
    }

    /**
     * A view that is null or not a TextView is only logged, so callers may pass the results of
     * findViewById directly.
     */
    public static void initTextView(View view, String sizeProperties, String color) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            setTextSizeIfExists(tv, sizeProperties);
            setTextColorIfExists(tv, color);
            tv.setTypeface(getTypeface(view.getContext(), TYPE_TYPEFACE.TEXTVIEW));
        } else {
            Log.i(TAG, "Can't be cast to TextView " + (view == null ? "null" : view.toString()));
        }
    }

    /**
     * Differs from the overload above only in colour: it uses a state list built from the two keys
     * instead of one plain colour.
     */
    public static void initTextView(View view, String sizeProperties, String colorEnable, String colorDisable) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            setTextSizeIfExists(tv, sizeProperties);
            setColorStateList((TextView) view, colorEnable, colorDisable);
            tv.setTypeface(getTypeface(view.getContext(), TYPE_TYPEFACE.TEXTVIEW));
        } else {
            Log.i(TAG, "Can't be cast to TextView " + (view == null ? "null" : view.toString()));
        }
    }

    /**
     * Uses the application context for the resource lookups. Each enabled/disabled pair is applied
     * only when both of its names resolve.
     */
    private static void initDrawableIfNeeded(Context context) {
        context = context.getApplicationContext();
        if (!DRAWABLE_INITIALIZED) {
            DRAWABLE_INITIALIZED = true;
            int idEnabled = ResourceUtil.getDrawable(context, BUTTON_ENABLE_FILE_NAME);

            if (idEnabled != -1) {
                int idDisabled = ResourceUtil.getDrawable(context, BUTTON_DISABLED_FILE_NAME);
                if (idDisabled != -1) {
                    BUTTON_ENABLED_ID = idEnabled;
                    BUTTON_DISABLED_ID = idDisabled;
                    // The button pair also serves as the layout pair, unless dedicated layout
                    // drawables are found below and override it.
                    LINEAR_LAYOUT_ENABLED_ID = idEnabled;
                    LINEAR_LAYOUT_DISABLED_ID = idDisabled;
                }
            }

            idEnabled = ResourceUtil.getDrawable(context, LINEAR_LAYOUT_ENABLE_FILE_NAME);

            if (idEnabled != -1) {
                int idDisabled = ResourceUtil.getDrawable(context, LINEAR_LAYOUT_DISABLED_FILE_NAME);
                if (idDisabled != -1) {
                    LINEAR_LAYOUT_ENABLED_ID = idEnabled;
                    LINEAR_LAYOUT_DISABLED_ID = idDisabled;
                }
            }

            // Assigned even when the lookup fails, so DIALOG_ID keeps whatever ResourceUtil
            // returned for a missing name.
            DIALOG_ID = ResourceUtil.getDrawable(context, DIALOG_FILE_NAME);
        }
    }

    /**
     * Reads CONFIG directly, so getConfig or setConfigStyle must have run first. A value of four
     * entries is passed in order as alpha, red, green and blue. Any other value, including null,
     * is logged and gives white.
     */
    public static int getColor(String key) {
        int color = Color.WHITE;
        int[] rgba = CONFIG.getColor(key);
        if (rgba != null && rgba.length == 4) {
            color = Color.argb(rgba[0], rgba[1], rgba[2], rgba[3]);
        } else {
            Log.i(TAG, "Color not supported : " + Arrays.toString(rgba));
        }
        return color;
    }

    /**
     * "CENTER" is matched case-insensitively, while "LEFT" and "RIGHT" must match exactly. For
     * example, "center" gives CENTER, but "left" is logged and gives the LEFT default. Like
     * getColor, it requires CONFIG to be loaded.
     */
    public static int getGravity(String key) {
        int gravity = Gravity.LEFT;
        String result = CONFIG.getString(key);
        if (result != null) {
            if (result.equalsIgnoreCase("CENTER")) {
                return Gravity.CENTER;
            } else if (result.equals("LEFT")) {
                return Gravity.LEFT;
            } else if (result.equals("RIGHT")) {
                return Gravity.RIGHT;
            }
        }
        Log.i(TAG, "Gravity not supported : " + result);
        return gravity;
    }

    public static boolean hasKey(String key) {
        return getConfig().hasKey(key);
    }

    /**
     * Replaces the active config with "/<name>.properties". For example, "dark" loads
     * "/dark.properties". Views that were already styled keep their look, and cached fonts and
     * drawable ids are not reset.
     */
    public static void setConfigStyle(String fileStyle) {
        CONFIG = new Config();
        CONFIG.registerConfigFile("/" + fileStyle + ".properties");
    }

    /**
     * Loads "/style.properties" on first use when setConfigStyle has not run.
     */
    public static Config getConfig() {
        if (CONFIG == null) {
            CONFIG = new Config();
            CONFIG.registerConfigFile("/style.properties");
        }
        return CONFIG;
    }

    public static void setTextColorIfExists(TextView textView, String color) {
        if (getConfig().hasKey(color)) {
            textView.setTextColor(getColor(color));
        }
    }

    public static void setTextSizeIfExists(TextView textView, String sizeProperties) {
        if (getConfig().hasKey(sizeProperties)) {
            setTextSizeInDip(textView, getConfig().getFloat(sizeProperties));
        }
    }

    /**
     * Sizes are in density-independent pixels, so a value of 16 renders as 16 dp at every screen
     * density.
     */
    public static void setTextSizeInDip(TextView textView, float textSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    /**
     * A null view is ignored, so the result of findViewById can be passed without a check.
     */
    public static void setBackgroundColorIfExists(View textView, String color) {
        if (textView != null) {
            if (getConfig().hasKey(color)) {
                textView.setBackgroundColor(getColor(color));
            }
        }
    }

    /**
     * The gravity is applied only when the key exists. An unrecognised value still sets LEFT,
     * through getGravity's default.
     */
    public static void setGravityIfExists(TextView textView, String gravity) {
        if (getConfig().hasKey(gravity)) {
            textView.setGravity(getGravity(gravity));
        }

    }

}
