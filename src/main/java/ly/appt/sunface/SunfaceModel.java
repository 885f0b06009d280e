/*
 * Drives a face-aging effect on a native GL engine through GL2JNILib. User taps on a strip of
 * effect buttons reach setEffect, which does one of four things: toggles an info picture, toggles
 * one of two native overlays, enters edit mode, or takes a year index and sends a computed level
 * to the engine. The level is an offset picked from the skin tone and protection level, both held
 * in static ALAppController fields, plus the year index, so a protection-tab change recomputes it
 * with the same year index. State is written to and read from a SunfaceEffectFile at imageDirPath
 * plus "/effect", and the values read are kept as originals for didChangeEffect. Button selection
 * updates are posted to one static Handler, so they run after the calling method has returned.
 */
package ly.appt.sunface;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldatix.glJni.GL2JNILib;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import ly.appt.ALAppController;
import ly.appt.ZaldatixApplication;
import ly.appt.R;
import ly.appt.TouchImageView;
import ly.appt.blazar.Model;
import ly.appt.datamanager.DataManager;
import ly.appt.effectpicker.EffectView;
import ly.appt.effectpicker.EffectsHorizontalScrollView;
import ly.appt.model.Effect;
import ly.appt.model.FaceVectors;
import ly.appt.newphoto.NewPhotoActivity;

public class SunfaceModel extends Model {
    /**
     * Modes 100 and above are commands that setEffect handles itself; setEffect treats any other
     * mode as a year index.
     */
    public final static int EDIT             = 100;
    public final static int MAGNIFYINGGLASS  = 101;
    public final static int SUNGLASSES       = 102;
    public final static int QUESTIONMARK     = 103;
    public final static int MELANOMA         = 104;
    public final static int CARCINOMA        = 105;

    /**
     * Year indices 0 to 4, five years apart; getCustomShareText turns index i into 5 + 5 * i
     * years.
     */
    public final static int YEAR5            = 0;
    public final static int YEAR10           = 1;
    public final static int YEAR15           = 2;
    public final static int YEAR20           = 3;
    public final static int YEAR25           = 4;
    
    /**
     * Level last sent to the engine, equal to offset plus year index; each _org field keeps what
     * the effect file held, so didChangeEffect can compare against it.
     */
    protected int sunfaceLevel;
    protected int sunfaceLevel_org;
    int currentEffectIndex = YEAR15;
    /**
     * Overlay states as ints read back from the engine; updateCancerButtons treats 1 as on.
     */
    protected int melanoma;
    protected int melanoma_org;
    protected int carcinoma;
    protected int carcinoma_org;
    boolean shouldAskReview = false;
    /**
     * Static, so every instance shares it; all selection and text-color updates for the button
     * strip are queued here rather than run in place.
     */
    private final static Handler handler = new Handler();
    /**
     * Info kind last shown, used by toggleInfoImage to hide the picture when the same kind is
     * tapped again.
     */
    int prevKind;
    public FaceVectors face;
    public Bitmap bitmap;

    /**
     * Load path: readEffectFile restores level, overlay states, protection level and skin tone and
     * pushes the first three to the engine before initEffects is called; both setup flags stay
     * false here, while the create path sets them true.
     */
    public SunfaceModel(Context context, String imageDirPath) {
        super(context, imageDirPath);
        isSetUp = false;
        shouldResetEvent = false;

        readEffectFile();
        setLoaded();
        {
            GL2JNILib gl2jniLib = this.engine.getGl2jniLib();
            gl2jniLib.initEffects();
        }
    }

    /**
     * Create path. It starts with both overlays off and NO_SUN_PROTECTION, then writes the effect
     * file at once.
     */
    public SunfaceModel(Context context, String imageDirPath,
                            Bitmap bitmap, FaceVectors faceVectors, Effect effect, boolean shouldSave) {
        super(context, imageDirPath);

        initializeCreate(bitmap);
        shouldResetEvent = true;
        isSetUp = true;

        // Kept so writeFiles can pass them on later.
        this.face = faceVectors;
        this.bitmap = bitmap;

        GL2JNILib gl2jniLib = engine.getGl2jniLib();
        gl2jniLib.initEffects();
        gl2jniLib.setSunfaceMelanoma(0);
        gl2jniLib.setSunfaceCarcinoma(0);
        ALAppController.protectionLevel = ALAppController.ProtectionLevel.NO_SUN_PROTECTION;
        // This runs after the flags are cleared above, so the file stores both overlays off and
        // NO_SUN_PROTECTION, with a sunfaceLevel of 0 until the first frame sets the effect.
        saveEffect(effect);
    }

    /**
     * Only the year branch reaches super.setEffect; the EDIT, info and overlay taps are handled
     * here and not passed up.
     */
    @Override
    public void setEffect(Effect effect) {
        GL2JNILib gl2jniLib = engine.getGl2jniLib();

        int effectMode = effect.getEffectMode(true);
        if (effectMode == EDIT) {
            hideInfoImage();
            prepareEditMode();
        } else if (effectMode == QUESTIONMARK || effectMode == SUNGLASSES || effectMode == MAGNIFYINGGLASS) {
            toggleInfoImage(effectMode);
        } else if (effectMode == MELANOMA || effectMode == CARCINOMA) {
            toggleCancerButton(effectMode);
        } else {
            hideInfoImage();

            currentEffectIndex = effectMode;
            // Example: LIGHT skin with NO_SUN_PROTECTION gives offset 9, and YEAR15 (index 2)
            // makes level 11.
            sunfaceLevel = getEffectOffset() + currentEffectIndex;
            showProgressBar();
            gl2jniLib.setSunfaceLevel(sunfaceLevel);
            // selectButtonAtIndex matches buttons by mode plus the offset it reads itself, so it
            // finds the right button only while that offset equals the one used just above.
            selectButtonAtIndex(sunfaceLevel);
            hideProgressBar();

            super.setEffect(effect);
        }
    }

    /**
     * Pairs not listed, such as MEDIUM or DARK with SUN_PROTECTION, fall to 0. Levels therefore
     * range from 0 up to 15, which is LIGHT with WEEKLY_TANNING (offset 11) plus YEAR25 (index 4).
     */
    int getEffectOffset() {
        int offset;

        switch (ALAppController.skinTone) {
            case LIGHT:
                switch (ALAppController.protectionLevel) {
                    case NO_SUN_PROTECTION:
                        offset = 9;
                        break;
                    case SUN_PROTECTION:
                        offset = 2;
                        break;
                    case WEEKLY_TANNING:
                        offset = 11;
                        break;
                    default:
                        offset = 0;
                }
                break;
            case MEDIUM:
                switch (ALAppController.protectionLevel) {
                    case NO_SUN_PROTECTION:
                        offset = 7;
                        break;
                    case WEEKLY_TANNING:
                        offset = 9;
                        break;
                    default:
                        offset = 0;
                }
                break;
            case DARK:
                switch (ALAppController.protectionLevel) {
                    case NO_SUN_PROTECTION:
                        offset = 2;
                        break;
                    case WEEKLY_TANNING:
                        offset = 7;
                        break;
                    default:
                        offset = 0;
                }
                break;
            default:
                offset = 0;
        }
        
        return offset;
    }

    
    // Select button
    final int effectFirstIndex = 3;
    /**
     * Year buttons are container children 3 to 7, and the loop checks only those, so the cancer
     * buttons after them keep their selection. getChildAt returns null past the last child, and
     * those entries are skipped.
     */
    final int effectLastIndex = 7;
    /**
     * On the handler, every year button is cleared and reset to plain gray text, then the one
     * whose mode plus the current offset equals typeFinal gets the selection circle. If no button
     * matches, selectedIndex stays 0 and child 0 is the one shown selected.
     */
    void selectButtonAtIndex(final int typeFinal) {
        EffectsHorizontalScrollView scrollView = (EffectsHorizontalScrollView)((NewPhotoActivity)mContext).findViewById(R.id.effects_scroll_view);
        final LinearLayout mContainer = scrollView.getContainer();

        // With an empty container the effects have not been added yet, and nothing is posted.
        if (mContainer != null && mContainer.getChildCount() > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int selectedIndex = 0;
                    for (int i = effectFirstIndex; i < effectLastIndex + 1; i++) {
                        EffectView effectView = (EffectView) mContainer.getChildAt(i);
                        if (effectView != null) {
                            ImageView selectionView = (ImageView) effectView.findViewById(R.id.selectionView);
                            selectionView.setVisibility(View.GONE);
                            selectionView.setColorFilter(Color.parseColor("#ff6c00"));

                            TextView textView = (TextView) effectView.findViewById(R.id.effect_text);
                            textView.setTextColor(Color.parseColor("#7E796D"));
                            textView.setTypeface(null, Typeface.NORMAL);

                            // The offset is read when the runnable runs, not when it was posted,
                            // so a protection change in between is seen here.
                            int type = effectView.getEffect().getEffectMode(true) + getEffectOffset();
                            if (type == typeFinal) {
                                selectedIndex = i;
                            }
                        }
                    }

                    EffectView effectView = (EffectView) mContainer.getChildAt(selectedIndex);
                    if (effectView != null) {
                        ImageView selectionView = (ImageView) effectView.findViewById(R.id.selectionView);
                        selectionView.setVisibility(View.VISIBLE);
                        selectionView.setImageResource(R.drawable.selection_circle);
                        // currentEffectIndex is rebuilt from the child position, e.g. a match at
                        // child 5 gives 5 - 3 = 2, which is YEAR15.
                        currentEffectIndex = selectedIndex - effectFirstIndex;
                    }
                }
            });
        }
    }

    void showTapTutorial() {
        View tutorialImage = ((NewPhotoActivity) mContext).findViewById(R.id.tapTutorialImage);
        tutorialImage.setVisibility(View.VISIBLE);
    }

    // Info image

    final int infoFirstIndex = 0;
    final int infoLastIndex = 2;

    /**
     * Uses the same pattern for the info buttons at children 0 to 2, but it matches on the raw
     * mode with no offset, leaves the typeface alone and keeps the existing selection image.
     */
    void selectInfoButton(final int kindFinal) {
        EffectsHorizontalScrollView scrollView = (EffectsHorizontalScrollView)((NewPhotoActivity)mContext).findViewById(R.id.effects_scroll_view);
        final LinearLayout mContainer = scrollView.getContainer();

        if (mContainer != null && mContainer.getChildCount() > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int selectedIndex = 0;
                    for (int i = infoFirstIndex; i < infoLastIndex + 1; i++) {
                        EffectView effectView = (EffectView) mContainer.getChildAt(i);
                        if (effectView != null) {
                            ImageView selectionView = (ImageView) effectView.findViewById(R.id.selectionView);
                            selectionView.setVisibility(View.GONE);
                            selectionView.setColorFilter(Color.parseColor("#ff6c00"));
                            
                            TextView textView = (TextView) effectView.findViewById(R.id.effect_text);
                            textView.setTextColor(Color.parseColor("#7E796D"));
                            

                            int type = effectView.getEffect().getEffectMode(true);
                            if (type == kindFinal) {
                                selectedIndex = i;
                            }
                        }
                    }

                    EffectView effectView = (EffectView) mContainer.getChildAt(selectedIndex);
                    if (effectView != null) {
                        ImageView selectionView = (ImageView) effectView.findViewById(R.id.selectionView);
                        selectionView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    void toggleInfoImage(int kind) {
        TouchImageView infoImageView = (TouchImageView)((NewPhotoActivity)mContext).findViewById(R.id.infoImageView);
        // A second tap on the kind already shown hides it; tapping another kind while one is shown
        // swaps the picture instead.
        if (infoImageView.getVisibility() == View.VISIBLE && kind == prevKind) {
            infoImageView.setVisibility(View.GONE);
            hideInfoImage();
        } else {
            // The picture is chosen by the prefix of the default locale's language code: German,
            // Portuguese, or English for every other language; each kind also gets its own zoom.
            final Locale loc = Locale.getDefault();
            String lang = loc.getLanguage();

            if (kind == MAGNIFYINGGLASS) { // Examine
                if (lang.startsWith("de")) {
                    infoImageView.setImageResource(R.drawable.info_examine_de);
                } else if (lang.startsWith("pt")){
                    infoImageView.setImageResource(R.drawable.info_examine_pt);
                } else {
                    infoImageView.setImageResource(R.drawable.info_examine_en);
                }
                
                infoImageView.setZoom(4.0f, 0.5f, 0.0f);
            } else if (kind == QUESTIONMARK) { // Identify
                if (lang.startsWith("de")) {
                    infoImageView.setImageResource(R.drawable.info_identify_de);
                } else if (lang.startsWith("pt")) {
                    infoImageView.setImageResource(R.drawable.info_identify_pt);
                } else {
                    infoImageView.setImageResource(R.drawable.info_identify_en);
                }
                
                infoImageView.setZoom(1.2f, 0.5f, 0.0f);
            } else if (kind == SUNGLASSES) { // Protection
                if (lang.startsWith("de")) {
                    infoImageView.setImageResource(R.drawable.info_protection_de);
                } else if (lang.startsWith("pt")) {
                    infoImageView.setImageResource(R.drawable.info_protection_pt);
                } else {
                    infoImageView.setImageResource(R.drawable.info_protection_en);
                }
                
                infoImageView.setZoom(1.1f, 0.5f, 0.0f);
            }
            infoImageView.setVisibility(View.VISIBLE);
            selectInfoButton(kind);
            // prevKind changes only when a picture is shown; once hidden, the visibility check
            // fails, so the same kind shows again on the next tap.
            prevKind = kind;
        }
    }

    /**
     * The picture is hidden at once, but the info-button selection is cleared later through the
     * handler; year and overlay buttons are not touched.
     */
    void hideInfoImage() {
        NewPhotoActivity activity = (NewPhotoActivity)mContext;
        View infoImageView = activity.findViewById(R.id.infoImageView);
        infoImageView.setVisibility(View.GONE);

        EffectsHorizontalScrollView scrollView = (EffectsHorizontalScrollView)activity.findViewById(R.id.effects_scroll_view);
        final LinearLayout mContainer = scrollView.getContainer();

        if (mContainer != null && mContainer.getChildCount() > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for(int i = infoFirstIndex; i < infoLastIndex + 1; i++) {
                        EffectView effectView = (EffectView) mContainer.getChildAt(i);
                        if (effectView != null) {
                            ImageView selectionView = (ImageView) effectView.findViewById(R.id.selectionView);
                            selectionView.setVisibility(View.GONE);
                            
                            TextView textView = (TextView) effectView.findViewById(R.id.effect_text);
                            textView.setTextColor(Color.parseColor("#7E796D"));
                        }
                    }
                }
            });
        }
    }

    // Button

    void toggleCancerButton(int kind) {
        // The engine flips the overlay and the new state is read back from it, so the field always
        // mirrors the engine. saveCurrentEffect then persists the change and keeps the current
        // effect object. Any other kind only refreshes the buttons and saves.
        showProgressBar();
        GL2JNILib gl2jniLib = engine.getGl2jniLib();
        if (kind == MELANOMA) {
            gl2jniLib.toggleSunfaceMelanoma();
            melanoma = gl2jniLib.isSunfaceMelanomaOn();
        } else if (kind == CARCINOMA) {
            gl2jniLib.toggleSunfaceCarcinoma();
            carcinoma = gl2jniLib.isSunfaceCarcinomaOn();
        }

        updateCancerButtons();
        hideInfoImage();
        saveCurrentEffect();
        hideProgressBar();
    }

    void updateCancerButtons() {
        final GL2JNILib gl2jniLib = engine.getGl2jniLib();
        
        EffectsHorizontalScrollView scrollView = (EffectsHorizontalScrollView)((NewPhotoActivity)mContext).findViewById(R.id.effects_scroll_view);
        final LinearLayout mContainer = scrollView.getContainer();
        
        if (mContainer != null && mContainer.getChildCount() > 0) {
            // The last two children are taken as the melanoma and carcinoma buttons; these indices
            // are fixed before posting, while overlay state and protection level are read only
            // when the runnable runs.
            final int melanomaIndex = mContainer.getChildCount() - 2;
            final int carcinomaIndex = mContainer.getChildCount() - 1;
            final int gray = Color.parseColor("#7E796D");
            
            handler.post(new Runnable() {
                             @Override
                             public void run() {
                                 // The bound rereads the child count at run time.
                                 for (int i = melanomaIndex; i < mContainer.getChildCount(); i++) {
                                     EffectView effectView = (EffectView) mContainer.getChildAt(i);
                                     if (effectView != null) {
                                         ImageView selectionView = (ImageView) effectView.findViewById(R.id.selectionView);
                                         selectionView.setColorFilter(Color.parseColor("#ff6c00"));
                                                             
                                         TextView textView = (TextView) effectView.findViewById(R.id.effect_text);
                                         textView.setTextColor(gray);

                                         Resources res = ZaldatixApplication.context().getResources();
                                         // If the protection level matches none of the three, text
                                         // stays empty and the empty string is what gets set.
                                         String text = "";

                                         if (i == melanomaIndex) {
                                             // Melanoma
                                             if (gl2jniLib.isSunfaceMelanomaOn() == 1) {
                                                 selectionView.setVisibility(View.VISIBLE);
                                             } else {
                                                 selectionView.setVisibility(View.GONE);
                                             }
                                             if (ALAppController.protectionLevel == ALAppController.ProtectionLevel.SUN_PROTECTION) {
                                                 text = res.getString(R.string.melanoma_risk_sunprotection);
                                             } else if (ALAppController.protectionLevel == ALAppController.ProtectionLevel.NO_SUN_PROTECTION) {
                                                 text = res.getString(R.string.melanoma_risk_nosunprotection);
                                             } else if (ALAppController.protectionLevel == ALAppController.ProtectionLevel.WEEKLY_TANNING) {
                                                 text = res.getString(R.string.melanoma_risk_weeklytanning);
                                             }
                                             effectView.setCenterTextAndColor(text, gray);
                                         } else if (i == carcinomaIndex) {
                                             // Carcinoma
                                             if (gl2jniLib.isSunfaceCarcinomaOn() == 1) {
                                                 selectionView.setVisibility(View.VISIBLE);
                                             } else {
                                                 selectionView.setVisibility(View.GONE);
                                             }
                                             if (ALAppController.protectionLevel == ALAppController.ProtectionLevel.SUN_PROTECTION) {
                                                 text = res.getString(R.string.carcinoma_risk_sunprotection);
                                             } else if (ALAppController.protectionLevel == ALAppController.ProtectionLevel.NO_SUN_PROTECTION) {
                                                 text = res.getString(R.string.carcinoma_risk_nosunprotection);
                                             } else if (ALAppController.protectionLevel == ALAppController.ProtectionLevel.WEEKLY_TANNING) {
                                                 text = res.getString(R.string.carcinoma_risk_weeklytanning);
                                             }
                                             effectView.setCenterTextAndColor(text, gray);
                                         }
                                     }
                                 }
                             }
                         });
        }
    }

    @Override
    public void updateEffectsHorizontalScrollView() {
        EffectsHorizontalScrollView scrollView = (EffectsHorizontalScrollView)((NewPhotoActivity)mContext).findViewById(R.id.effects_scroll_view);
        // Fills the strip first; selection, info and overlay buttons are then synced to the loaded
        // level, and nothing more runs if the container is still empty.
        scrollView.addEffects(SunfaceEffectFactory.getEffects());
        
        LinearLayout mContainer = scrollView.getContainer();
        if (mContainer != null && mContainer.getChildCount() > 0) {
            selectButtonAtIndex(sunfaceLevel);
            hideInfoImage();
            updateCancerButtons();

            scrollView.update();
            
            // Clearing shouldUpdateFace before selecting the tab makes the next handleTabTapped
            // call only reset the flag and return, so the loaded level is not recomputed.
            // SUN_PROTECTION selects no tab and leaves the flag alone.
            if(ALAppController.protectionLevel == ALAppController.ProtectionLevel.NO_SUN_PROTECTION) {
                this.shouldUpdateFace = false;
                ((NewPhotoActivity)mContext).selectMixTab();
            } else if (ALAppController.protectionLevel == ALAppController.ProtectionLevel.WEEKLY_TANNING) {
                this.shouldUpdateFace = false;
                ((NewPhotoActivity)mContext).selectVideoTab();
            }
            
            // The prompt shows at most once per preference store, because the key is committed as
            // true before showReviewPrompt; shouldAskReview is cleared even when the key was
            // already set.
            if (this.shouldAskReview) {
                this.shouldAskReview = false;
                SharedPreferences prefs = ALAppController.getSharedPreference();
                if (prefs.getBoolean("DidAskForReview", false) == false) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("DidAskForReview", true);
                    editor.commit();
                    ((NewPhotoActivity)mContext).showReviewPrompt();
                }
            }
        }
    }

    // Effect File
    @Override
    protected void readEffectFile() {
        // Each value is copied into its _org field so didChangeEffect reports changes since load.
        // Protection level and skin tone are stored as enum ordinals, so reordering those enums
        // would change what saved files mean.
        SunfaceEffectFile effectFile = SunfaceEffectFile.read(this.imageDirPath + "/effect");
        effect = effectFile.effect;

        sunfaceLevel = effectFile.sunfaceLevel;
        sunfaceLevel_org = sunfaceLevel;

        melanoma = effectFile.melanoma;
        melanoma_org = melanoma;

        carcinoma = effectFile.carcinoma;
        carcinoma_org = carcinoma;
        
        ALAppController.protectionLevel = ALAppController.ProtectionLevel.values()[effectFile.protectionLevel];
        ALAppController.skinTone = ALAppController.SkinTone.values()[effectFile.skinTone];

        {
            // The engine receives the restored overlay states and level.
            GL2JNILib gl2jniLib = this.engine.getGl2jniLib();
            gl2jniLib.setSunfaceMelanoma(melanoma);
            gl2jniLib.setSunfaceCarcinoma(carcinoma);
            gl2jniLib.setSunfaceLevel(sunfaceLevel);
        }
    }

    @Override
    protected void saveEffect(Effect effect) {
        // The overlay states are taken from the engine, not from the melanoma and carcinoma
        // fields; level and enums are written as they are now.
        this.effect = effect;

        SunfaceEffectFile effectFile = new SunfaceEffectFile(
                effect, sunfaceLevel,
                ALAppController.protectionLevel.ordinal(),
                ALAppController.skinTone.ordinal(),
                engine.getGl2jniLib().isSunfaceMelanomaOn(),
                engine.getGl2jniLib().isSunfaceCarcinomaOn());
        effectFile.writeFile(this.imageDirPath + "/effect");
    }

    protected void saveCurrentEffect() {
        // Writes the same record as saveEffect but keeps the current effect object; used after an
        // overlay toggle.
        SunfaceEffectFile effectFile = new SunfaceEffectFile(
                effect, sunfaceLevel,
                ALAppController.protectionLevel.ordinal(),
                ALAppController.skinTone.ordinal(),
                engine.getGl2jniLib().isSunfaceMelanomaOn(),
                engine.getGl2jniLib().isSunfaceCarcinomaOn());
        effectFile.writeFile(this.imageDirPath + "/effect");
    }
    
    @Override
    public void writeFiles() {
        this.writeFiles(this.bitmap, this.face);
    }

    @Override
    public boolean didChangeEffect() {
        // True when the level or either overlay differs from what readEffectFile loaded.
        return sunfaceLevel != sunfaceLevel_org || melanoma != melanoma_org || carcinoma != carcinoma_org;
    }

    // 編集イベントの処理

    @Override
    public void handleActionUp() {
        // The apply button gets the accent tint once the engine reports enough editing;
        // prepareEditMode sets it back to gray on entry, and nothing here resets it.
        ImageView applyButton = (ImageView)((NewPhotoActivity)mContext).findViewById(R.id.edit_apply_button);
        GL2JNILib gl2jniLib = this.engine.getGl2jniLib();
        if (gl2jniLib.didEditEnough()) {
            applyButton.setColorFilter(Color.parseColor("#ff6c00"));
        }
    }

    // Reveal animation
    @Override
    public void handleRevealActions() {
        // The guard makes each setting of shouldDoAction trigger one run; the work goes to a new
        // thread that waits 1000 ms before posting to the handler.
        if(!shouldDoAction){
            return;
        }
        shouldDoAction = false;
        try {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(1000);
                        handler.post(new Runnable() {
                         @Override
                         public void run() {
                         }
                         });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void prepareToGoBackToScrollView() {
        super.prepareToGoBackToScrollView();
    }

    @Override
    public void setSelectedEffect() {
        // Select current effect
        EffectsHorizontalScrollView scrollView = (EffectsHorizontalScrollView)((NewPhotoActivity)mContext).findViewById(R.id.effects_scroll_view);
        scrollView.setSelectedEffect(effect);
    }

    @Override
    protected void setCurrentVideoParameters(int index) {
        // Every index gets the same length and delay.
        currentVideoLength = 6000;
        currentVideoDelay = 2000;
    }

    @Override
    protected String getVideoSoundPath(int index) {
        // Every index uses the same sound file under DataManager.getBlazarPath().
        return DataManager.getBlazarPath() + "videosound/none8m.mp4";
    }

    @Override
    public void effectRadioButtonTapped() {
        // The three tab callbacks set the protection level first, so handleTabTapped computes the
        // offset from the new level.
        ALAppController.protectionLevel = ALAppController.ProtectionLevel.SUN_PROTECTION;
        handleTabTapped(ALAppController.protectionLevel);
    }
    
    @Override
    public void crossEffectRadioButtonTapped() {
        ALAppController.protectionLevel = ALAppController.ProtectionLevel.NO_SUN_PROTECTION;
        handleTabTapped(ALAppController.protectionLevel);
    }
    
    @Override
    public void videoEffectRadioButtonTapped() {
        ALAppController.protectionLevel = ALAppController.ProtectionLevel.WEEKLY_TANNING;
        handleTabTapped(ALAppController.protectionLevel);
    }
    
    /**
     * Keeps currentEffectIndex and swaps in the offset for the new protection level, then saves.
     * Example: DARK skin moving from no protection (offset 2) to weekly tanning (offset 7) at
     * YEAR10 (index 1) takes the level from 3 to 8.
     */
    void handleTabTapped(ALAppController.ProtectionLevel lastProtectionLevel) {
        // One-shot skip armed by updateEffectsHorizontalScrollView; the flag goes back to true so
        // later taps proceed.
        if (this.shouldUpdateFace == false) {
            this.shouldUpdateFace = true;
            return;
        }
        
        hideInfoImage();

        showProgressBar();

        // Update the level
        GL2JNILib gl2jniLib = engine.getGl2jniLib();

        sunfaceLevel = getEffectOffset() + currentEffectIndex;
        gl2jniLib.setSunfaceLevel(sunfaceLevel);
        
        // Rewrites the file with the new protection level and level while keeping the same effect
        // object.
        saveEffect(effect);

        hideProgressBar();

        // The selection uses the new offset, so it lands on the button for the same year as
        // before.
        selectButtonAtIndex(sunfaceLevel);
        updateCancerButtons();
    }

    /**
     * Hides the share button and tab strip, shows the edit controls, resets the apply tint, then
     * switches the engine into edit mode; exitEditMode restores the three views and makes no
     * engine call.
     */
    @Override
    public void prepareEditMode() {
        ((NewPhotoActivity)this.mContext).findViewById(R.id.shareButton).setVisibility(View.INVISIBLE);
        ((ImageView)((NewPhotoActivity)this.mContext).findViewById(R.id.edit_apply_button)).setColorFilter(Color.parseColor("#7E796D"));
        ((NewPhotoActivity)this.mContext).findViewById(R.id.edit_control_view).setVisibility(View.VISIBLE);
        ((NewPhotoActivity)this.mContext).findViewById(R.id.effect_tab).setVisibility(View.INVISIBLE);

        GL2JNILib gl2jniLib = this.engine.getGl2jniLib();
        gl2jniLib.enterToEditMode();
    }

    @Override
    public void exitEditMode() {
        ((NewPhotoActivity)this.mContext).findViewById(R.id.shareButton).setVisibility(View.VISIBLE);
        ((NewPhotoActivity)this.mContext).findViewById(R.id.edit_control_view).setVisibility(View.INVISIBLE);
        ((NewPhotoActivity)this.mContext).findViewById(R.id.effect_tab).setVisibility(View.VISIBLE);
    }

    @Override
    public String getCustomShareText() {
        Resources res = ZaldatixApplication.context().getResources();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(stream);
        // Example: YEAR20 (index 3) gives 5 + 15 = 20 years.
        int years = 5 + 5 * currentEffectIndex;
        String levelString = "";
        switch (ALAppController.protectionLevel) {
            case SUN_PROTECTION:
            {
                levelString = res.getString(R.string.share_text_sunprotection);
                break;
            }
            case NO_SUN_PROTECTION:
            {
                levelString = res.getString(R.string.share_text_nosunprotection);
                break;
            }
            case WEEKLY_TANNING:
            {
                levelString = res.getString(R.string.share_text_weeklytanning);
                break;
            }
            default:
                break;
        }
        // The share_text resource joined with the appended text is the format string and years its
        // only argument, so the resource needs one integer placeholder, and a % in levelString
        // would also be read as a specifier.
        printStream.printf(res.getString(R.string.share_text) + " " + levelString + " http://share.example/app", years);
        return stream.toString();
    }

    @Override
    public void scrollToStore() {
    }
}
