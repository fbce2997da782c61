/*
 * Renders a native ad's assets into child views of this RelativeLayout. The caller binds each
 * asset to a child by view id, and an id of 0 leaves that asset unbound. The look of each asset is
 * held in an Attributes holder made of Element records. The constructor reads one holder from XML
 * once, and setAttributes stores another set in code. Each renderAdData call merges the two into a
 * fresh copy, with the code values winning. It then looks up each bound view, sets its content,
 * visibility and look, and places any ad-choices and media view. getClickableViews returns those
 * bound views that exist.
 */
package com.privito.sdk.banner;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Printer;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privito.sdk.R;
import com.privito.sdk.mediation.NativeAdData;

import java.util.ArrayList;
import java.util.List;

/**
 * The view a native ad is shown in. Its layout holds the asset views, bound by id through the
 * set*View methods; {@link #renderAdData} fills them. The look comes from the NativeAdView XML
 * attributes, overridden by {@link #setAttributes}.
 */
public class NativeAdView extends RelativeLayout {

    /**
     * Makes the view of one card type.
     */
    public interface Builder {
        @NonNull
        NativeAdView createAdView(@NonNull Context context, @Nullable ViewGroup parent);
    }

    /**
     * Id of the native ad last rendered here, so a recycled view can tell whether it shows it.
     */
    @Nullable
    public String adId;

    /**
     * Asset view ids stored by the set*View methods. The default of 0 means unbound: find returns
     * null for it, so render and getClickableViews skip that asset.
     */
    @IdRes private int iconViewId;
    @IdRes private int textViewId;
    @IdRes private int titleViewId;
    @IdRes private int callToActionViewId;
    @IdRes private int starRatingViewId;
    @IdRes private int adChoiceContainerViewId;
    @IdRes private int adChoiceIconViewId;
    @IdRes private int adAttributionViewId;
    @IdRes private int coverImageViewId;
    @IdRes private int mediaContainerViewId;

    /**
     * Read once in the constructor and never changed afterwards. with() copies it before applying
     * the code overrides.
     */
    @NonNull
    private final Attributes xmlAttributes;
    /**
     * Code-set overrides, read at each render. Null means the XML look alone.
     */
    @Nullable
    private Attributes attributes;

    public NativeAdView(@NonNull Context context) {
        this(context, null);
    }

    public NativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The XML look is read here once. With null attrs it is an empty Attributes, and then only
     * setAttributes can change the look.
     */
    public NativeAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        xmlAttributes = readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Binding only stores the id. The view is looked up at each render, so the child just has to
     * exist by then.
     */
    public void setIconView(@IdRes int id) {
        iconViewId = id;
    }

    public void setTextView(@IdRes int id) {
        textViewId = id;
    }

    public void setTitleView(@IdRes int id) {
        titleViewId = id;
    }

    public void setCallToActionView(@IdRes int id) {
        callToActionViewId = id;
    }

    public void setStarRatingView(@IdRes int id) {
        starRatingViewId = id;
    }

    public void setAdChoiceContainerView(@IdRes int id) {
        adChoiceContainerViewId = id;
    }

    public void setAdChoiceIconView(@IdRes int id) {
        adChoiceIconViewId = id;
    }

    public void setAdAttributionView(@IdRes int id) {
        adAttributionViewId = id;
    }

    public void setCoverImageView(@IdRes int id) {
        coverImageViewId = id;
    }

    public void setMediaContainerView(@IdRes int id) {
        mediaContainerViewId = id;
    }

    /**
     * Null when unbound, or when no view under this one has the id.
     */
    @Nullable
    public View getIconView() {
        return find(iconViewId);
    }

    @Nullable
    public View getTextView() {
        return find(textViewId);
    }

    @Nullable
    public View getTitleView() {
        return find(titleViewId);
    }

    @Nullable
    public View getCallToActionView() {
        return find(callToActionViewId);
    }

    @Nullable
    public View getStarRatingView() {
        return find(starRatingViewId);
    }

    @Nullable
    public View getCoverImageView() {
        return find(coverImageViewId);
    }

    /**
     * Overrides the XML attributes where these set a value; applied at the next render.
     */
    public void setAttributes(@Nullable Attributes attributes) {
        // The holder is kept by reference, not copied, so later changes made to it also show at
        // the next render.
        this.attributes = attributes;
    }

    /**
     * With no network ad-choices view, the ad's own AdChoice icon is used. With no media view, a
     * media view left from an earlier render is removed.
     */
    public void renderAdData(@NonNull NativeAdData.AdData adData) {
        renderAdData(adData, null, null);
    }

    public void renderAdData(@NonNull NativeAdData.AdData adData, @Nullable View adChoices) {
        renderAdData(adData, adChoices, null);
    }

    /**
     * Fills the bound views with the ad's assets; a view whose asset is missing is hidden. The
     * ad-choices view of a network replaces the ad's own ad-choices icon, and a media view (video)
     * replaces an earlier one and goes into the media container, or over the shown cover image in
     * its place when no container is bound (not shown otherwise).
     */
    public void renderAdData(@NonNull NativeAdData.AdData adData, @Nullable View adChoices, @Nullable View media) {
        // Rebuilt on every render, so neither source is changed. For example, if XML sets the
        // title colour and code sets only its size, the title gets both.
        final Attributes a = xmlAttributes.with(attributes);
        setText(find(titleViewId), adData.title, null, a.title);
        setText(find(textViewId), adData.text, null, a.description);
        // The ad's own text wins. When it is null or empty, the attribute default text is used,
        // and failing that the library string.
        setText(find(callToActionViewId), adData.callToAction,
                defaultText(a.callToAction, R.string.amp_core_default_call_to_action_text), a.callToAction);
        // Attribution never comes from the ad. It shows the attribute default text or the library
        // string, and it is hidden only when the text chosen is empty.
        setText(find(adAttributionViewId), null,
                defaultText(a.adAttribution, R.string.amp_core_default_ad_attribution_text), a.adAttribution);
        setImage(find(iconViewId), adData.icon, a.icon);
        // Kept because its visibility after setImage decides where a media view goes.
        final View cover = find(coverImageViewId);
        setImage(cover, adData.image, a.coverImage);
        renderStars(find(starRatingViewId), adData.starRating, a.starRating);
        renderAdChoices(adData.adChoice, adChoices);

        // A media view from an earlier render is found by the library media view id. If it differs
        // from the one passed now, including when none is passed, it is detached.
        final View earlier = findViewById(R.id.amp_core_media_view);
        if (earlier != null && earlier != media) {
            ((ViewGroup) earlier.getParent()).removeView(earlier);
        }
        // Read after setImage, so it says whether this ad actually has a cover image.
        final boolean coverShown = cover != null && cover.getVisibility() == VISIBLE;
        final View container = find(mediaContainerViewId);
        if (container instanceof ViewGroup) {
            // For example, media null with a cover shown gives VISIBLE, and media null with no
            // cover gives GONE. Any media view makes the container visible.
            container.setVisibility(media == null && !coverShown ? GONE : VISIBLE);
        }
        if (media != null) {
            // A view can have only one parent, and addView throws for a child that already has
            // one. That includes the earlier media view when it is passed again.
            if (media.getParent() instanceof ViewGroup) {
                ((ViewGroup) media.getParent()).removeView(media);
            }
            if (container instanceof ViewGroup) {
                ((ViewGroup) container).addView(media, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else if (coverShown) {
                // Over the cover image, which keeps the place of the views laid out below it.
                final ViewGroup parent = (ViewGroup) cover.getParent();
                // Inserted just after the cover, so it draws above it. It is given the cover's own
                // LayoutParams object, so both views share the same place and the same params
                // instance.
                parent.addView(media, parent.indexOfChild(cover) + 1, cover.getLayoutParams());
            }
        }
    }

    /**
     * The views a click on which opens the ad.
     */
    @NonNull
    public List<View> getClickableViews() {
        // Order: icon, title, text, cover, call to action, media container. Only presence is
        // checked, so hidden views are included. Star rating, attribution and ad-choices views are
        // never included.
        final List<View> views = new ArrayList<>();
        for (int id : new int[]{iconViewId, titleViewId, textViewId, coverImageViewId, callToActionViewId, mediaContainerViewId}) {
            final View view = find(id);
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }

    /**
     * Writes one line: class, identity hash in hex, adId, isShown, laid-out size and child count.
     */
    public void dump(@NonNull Printer printer, @NonNull String prefix) {
        printer.println(prefix + getClass().getSimpleName() + " {" + Integer.toHexString(System.identityHashCode(this))
                + "} adId:" + adId + ", shown:" + isShown() + ", size:" + getWidth() + "x" + getHeight()
                + ", children:" + getChildCount());
    }

    @Nullable
    private View find(int id) {
        // findViewById searches this view and its descendants, so an id bound to a view outside
        // this one returns null.
        return id == 0 ? null : findViewById(id);
    }

    @Nullable
    private String defaultText(@NonNull Element element, int stringId) {
        // A non-null attribute default wins over the library string resource, even when it is
        // empty.
        return element.defaultText != null ? element.defaultText : getContext().getString(stringId);
    }

    /**
     * Works in one of two modes. A network view, when given, hides the icon and is moved into the
     * container. Otherwise the ad's AdChoice drawable is shown, and a click on the container opens
     * the AdChoice clickUrl.
     */
    private void renderAdChoices(@Nullable final NativeAdData.AdData.AdChoice adChoice, @Nullable View adChoices) {
        final View container = find(adChoiceContainerViewId);
        final View icon = find(adChoiceIconViewId);
        if (adChoices != null) {
            if (icon != null) {
                icon.setVisibility(GONE);
            }
            // Without a ViewGroup container, the network view is not attached anywhere.
            if (container instanceof ViewGroup) {
                if (adChoices.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adChoices.getParent()).removeView(adChoices);
                }
                ((ViewGroup) container).addView(adChoices);
                container.setVisibility(VISIBLE);
            }
            // The ad's AdChoice data is not used whenever a network view is passed.
            return;
        }
        // Needs both an AdChoice and its icon drawable. A clickUrl alone shows nothing.
        final boolean shown = adChoice != null && adChoice.icon.drawable != null;
        if (icon instanceof ImageView) {
            ((ImageView) icon).setImageDrawable(shown ? adChoice.icon.drawable : null);
            icon.setVisibility(shown ? VISIBLE : GONE);
        }
        // Here any View can be the container, unlike the network branch, which needs a ViewGroup.
        if (container != null) {
            container.setVisibility(shown ? VISIBLE : GONE);
            // The listener is cleared when nothing is shown, so no earlier ad's link stays bound
            // to a reused view.
            container.setOnClickListener(!shown ? null : new OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // NEW_TASK is needed because the view's context may not be an Activity. If
                        // no app can handle the URL, ActivityNotFoundException is caught and the
                        // click does nothing.
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adChoice.clickUrl))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            });
        }
    }

    /**
     * Unbound views and views that are not TextViews are skipped, look included. Look fields left
     * null keep whatever the view already has, including values set by an earlier render.
     */
    private static void setText(@Nullable View view, @Nullable String text, @Nullable String defaultText,
                                @NonNull Element element) {
        if (!(view instanceof TextView)) {
            return;
        }
        final TextView textView = (TextView) view;
        // For example, an empty ad title with no default gives a null text and a hidden view. An
        // empty call to action falls back to its default.
        final String shown = !TextUtils.isEmpty(text) ? text : defaultText;
        textView.setText(shown);
        textView.setVisibility(TextUtils.isEmpty(shown) ? GONE : VISIBLE);
        if (element.textColor != null) {
            textView.setTextColor(element.textColor);
        }
        if (element.textSizePx != null) {
            // PX units, because textSizePx was read with getDimension and is already in pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, element.textSizePx);
        }
        if (element.font != null) {
            textView.setTypeface(element.font);
        }
        if (element.maxEms != null) {
            textView.setMaxEms(element.maxEms);
        }
        element.applyBox(view);
    }

    private static void setImage(@Nullable View view, @Nullable NativeAdData.AdData.Image image, @NonNull Element element) {
        if (!(view instanceof ImageView)) {
            return;
        }
        // The drawable is cleared when missing, so a reused view shows nothing from a previous ad.
        final boolean shown = image != null && image.drawable != null;
        ((ImageView) view).setImageDrawable(shown ? image.drawable : null);
        view.setVisibility(shown ? VISIBLE : GONE);
        element.applyBox(view);
    }

    private static void renderStars(@Nullable View view, @Nullable NativeAdData.AdData.Rating rating,
                                     @NonNull Attributes.StarRating element) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        final ViewGroup group = (ViewGroup) view;
        // Stars are rebuilt on every render, so a reused view never keeps old ones.
        group.removeAllViews();
        // A missing rating or a scale of 0 or below hides the group. This also keeps the division
        // below from dividing by zero.
        if (rating == null || rating.scale <= 0) {
            group.setVisibility(GONE);
            return;
        }
        final Attributes.StarRating.Style style = element.style != null ? element.style : Attributes.StarRating.Style.SMALL;
        final int size = view.getResources().getDimensionPixelSize(style.dimen);
        // One star per scale unit, rounded: a scale of 4.6 gives five stars.
        final int stars = (int) Math.round(rating.scale);
        // Value in half stars, e.g. 3.7 of 5 shows three full stars and a half.
        final long halves = Math.round(rating.value * stars / rating.scale * 2);
        for (int i = 0; i < stars; i++) {
            final ImageView star = new ImageView(view.getContext());
            // The halves left for star i. With 7 halves, stars 0 to 2 get 7, 5 and 3 (full), star
            // 3 gets 1 (half), and star 4 gets -1 (empty).
            final long filled = halves - 2L * i;
            star.setImageResource(filled >= 2 ? style.fill : filled == 1 ? style.halfFill : style.empty);
            // Each star is a square whose pixel size comes from the style's dimension resource.
            group.addView(star, new LinearLayout.LayoutParams(size, size));
        }
        group.setVisibility(VISIBLE);
    }

    @NonNull
    private static Attributes readAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Every field stays null unless its attribute is present, so the layout's own values are
        // kept at render.
        final Attributes a = new Attributes();
        if (attrs == null) {
            return a;
        }
        // defStyleAttr lets a theme attribute supply defaults. A defStyleRes of 0 gives no
        // fallback style.
        final TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.NativeAdView, defStyleAttr, 0);
        try {
            a.adAttribution.defaultText = t.getString(R.styleable.NativeAdView_privitoAdAttributionDefaultText);
            // -1 for maxEms, since attribution has no max-length attribute and readText skips
            // negative indexes.
            a.adAttribution.readText(t, R.styleable.NativeAdView_privitoAdAttributionTextColor,
                    R.styleable.NativeAdView_privitoAdAttributionTextSize, R.styleable.NativeAdView_privitoAdAttributionTextFont, -1);

            final Attributes.CallToAction cta = a.callToAction;
            cta.defaultText = t.getString(R.styleable.NativeAdView_privitoCallToActionDefaultText);
            cta.readText(t, R.styleable.NativeAdView_privitoCallToActionTextColor, R.styleable.NativeAdView_privitoCallToActionTextSize,
                    R.styleable.NativeAdView_privitoCallToActionTextFont, R.styleable.NativeAdView_privitoCallToActionMaxLengthEms);
            cta.readBackground(t, R.styleable.NativeAdView_privitoCallToActionBackgroundColor,
                    R.styleable.NativeAdView_privitoCallToActionBackgroundResource);
            // The single margin fills all four sides first, and the per-side attributes then
            // override only the sides they set. For example, a margin of 8px and a top margin of
            // 2px give 8, 2, 8, 8.
            final Integer margin = dimension(t, R.styleable.NativeAdView_privitoCallToActionMargin);
            cta.marginLeft = cta.marginTop = cta.marginRight = cta.marginBottom = margin;
            cta.readMargins(t, R.styleable.NativeAdView_privitoCallToActionMarginLeft, R.styleable.NativeAdView_privitoCallToActionMarginTop,
                    R.styleable.NativeAdView_privitoCallToActionMarginRight, R.styleable.NativeAdView_privitoCallToActionMarginBottom);

            final Element cover = a.coverImage;
            if (t.hasValue(R.styleable.NativeAdView_privitoCoverImageAlignment)) {
                // Stored as a raw int. applyBox uses it only on LinearLayout or FrameLayout
                // params.
                cover.gravity = t.getInt(R.styleable.NativeAdView_privitoCoverImageAlignment, 0);
            }
            cover.readBackground(t, R.styleable.NativeAdView_privitoCoverImageBackgroundColor,
                    R.styleable.NativeAdView_privitoCoverImageBackgroundResource);
            cover.readMargins(t, R.styleable.NativeAdView_privitoCoverImageMarginLeft, R.styleable.NativeAdView_privitoCoverImageMarginTop,
                    R.styleable.NativeAdView_privitoCoverImageMarginRight, R.styleable.NativeAdView_privitoCoverImageMarginBottom);

            a.description.readText(t, R.styleable.NativeAdView_privitoDescriptionTextColor, R.styleable.NativeAdView_privitoDescriptionTextSize,
                    R.styleable.NativeAdView_privitoDescriptionTextFont, R.styleable.NativeAdView_privitoDescriptionMaxLengthEms);
            // The description has only left and right margins; -1 skips top and bottom.
            a.description.readMargins(t, R.styleable.NativeAdView_privitoDescriptionMarginLeft, -1,
                    R.styleable.NativeAdView_privitoDescriptionMarginRight, -1);

            // applyBox writes these into the icon's layout width and height.
            a.icon.width = dimension(t, R.styleable.NativeAdView_privitoIconWidth);
            a.icon.height = dimension(t, R.styleable.NativeAdView_privitoIconHeight);
            a.icon.readMargins(t, R.styleable.NativeAdView_privitoIconMarginLeft, -1, R.styleable.NativeAdView_privitoIconMarginRight, -1);

            if (t.hasValue(R.styleable.NativeAdView_privitoStarRatingStyle)) {
                // The attribute's int is used as the Style ordinal, so the XML enum values must
                // follow the order SMALL, MEDIUM, LARGE.
                a.starRating.style = Attributes.StarRating.Style.values()[t.getInt(R.styleable.NativeAdView_privitoStarRatingStyle, 0)];
            }

            a.title.readText(t, R.styleable.NativeAdView_privitoTitleTextColor, R.styleable.NativeAdView_privitoTitleTextSize,
                    R.styleable.NativeAdView_privitoTitleTextFont, R.styleable.NativeAdView_privitoTitleMaxLengthEms);
        } finally {
            // In finally, so the TypedArray is recycled even when reading throws. It must not be
            // used afterwards.
            t.recycle();
        }
        return a;
    }

    @Nullable
    private static Integer dimension(@NonNull TypedArray t, int index) {
        // Null when absent, so an unset value stays distinct from 0. getDimensionPixelSize
        // converts to whole pixels.
        return t.hasValue(index) ? t.getDimensionPixelSize(index, 0) : null;
    }

    /**
     * The look of one asset view; null fields leave the view as its layout made it.
     */
    static class Element {
        @Nullable String defaultText;
        @Nullable Integer textColor;
        /**
         * In pixels, from getDimension.
         */
        @Nullable Float textSizePx;
        @Nullable Typeface font;
        @Nullable Integer maxEms;
        @Nullable Integer backgroundColor;
        @Nullable Integer backgroundResource;
        @Nullable Integer marginLeft;
        @Nullable Integer marginTop;
        @Nullable Integer marginRight;
        @Nullable Integer marginBottom;
        @Nullable Integer width;
        @Nullable Integer height;
        /**
         * A gravity value, used only on LinearLayout or FrameLayout params.
         */
        @Nullable Integer gravity;

        /**
         * This element with the values of the other where it has them.
         */
        void override(@Nullable Element o) {
            // A field is copied only when it is set in the other element, so override never clears
            // a value.
            if (o == null) {
                return;
            }
            if (o.defaultText != null) defaultText = o.defaultText;
            if (o.textColor != null) textColor = o.textColor;
            if (o.textSizePx != null) textSizePx = o.textSizePx;
            if (o.font != null) font = o.font;
            if (o.maxEms != null) maxEms = o.maxEms;
            if (o.backgroundColor != null) backgroundColor = o.backgroundColor;
            if (o.backgroundResource != null) backgroundResource = o.backgroundResource;
            if (o.marginLeft != null) marginLeft = o.marginLeft;
            if (o.marginTop != null) marginTop = o.marginTop;
            if (o.marginRight != null) marginRight = o.marginRight;
            if (o.marginBottom != null) marginBottom = o.marginBottom;
            if (o.width != null) width = o.width;
            if (o.height != null) height = o.height;
            if (o.gravity != null) gravity = o.gravity;
        }

        void applyBox(@NonNull View view) {
            // A background resource takes precedence over a colour when both are set.
            if (backgroundResource != null) {
                view.setBackgroundResource(backgroundResource);
            } else if (backgroundColor != null) {
                view.setBackgroundColor(backgroundColor);
            }
            final ViewGroup.LayoutParams lp = view.getLayoutParams();
            // A view without params, such as one not yet added to a parent, gets only its
            // background.
            if (lp == null) {
                return;
            }
            if (width != null) lp.width = width;
            if (height != null) lp.height = height;
            if (lp instanceof MarginLayoutParams) {
                final MarginLayoutParams m = (MarginLayoutParams) lp;
                if (marginLeft != null) m.leftMargin = marginLeft;
                if (marginTop != null) m.topMargin = marginTop;
                if (marginRight != null) m.rightMargin = marginRight;
                if (marginBottom != null) m.bottomMargin = marginBottom;
            }
            if (gravity != null && lp instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) lp).gravity = gravity;
            } else if (gravity != null && lp instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) lp).gravity = gravity;
            }
            // Set back so the changed params take effect in the next layout.
            view.setLayoutParams(lp);
        }

        void readText(@NonNull TypedArray t, int color, int size, int font, int maxEms) {
            if (t.hasValue(color)) textColor = t.getColor(color, 0);
            if (t.hasValue(size)) textSizePx = t.getDimension(size, 0);
            // The attribute's int is used as an index into FONTS.
            if (t.hasValue(font)) this.font = FONTS[t.getInt(font, 0)];
            // A negative index marks an attribute that this asset does not have, and it is skipped
            // before hasValue is called.
            if (maxEms >= 0 && t.hasValue(maxEms)) this.maxEms = t.getInt(maxEms, 0);
        }

        void readBackground(@NonNull TypedArray t, int color, int resource) {
            if (t.hasValue(color)) backgroundColor = t.getColor(color, 0);
            if (t.hasValue(resource)) backgroundResource = t.getResourceId(resource, 0);
        }

        void readMargins(@NonNull TypedArray t, int left, int top, int right, int bottom) {
            // Same rule as readText: a side passed as -1 is left null.
            if (left >= 0 && t.hasValue(left)) marginLeft = t.getDimensionPixelSize(left, 0);
            if (top >= 0 && t.hasValue(top)) marginTop = t.getDimensionPixelSize(top, 0);
            if (right >= 0 && t.hasValue(right)) marginRight = t.getDimensionPixelSize(right, 0);
            if (bottom >= 0 && t.hasValue(bottom)) marginBottom = t.getDimensionPixelSize(bottom, 0);
        }
    }

    /**
     * The enum order of the TextFont attributes.
     */
    private static final Typeface[] FONTS = {Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.MONOSPACE,
            Typeface.SANS_SERIF, Typeface.SERIF};

    /**
     * The look of the asset views set in code. Each setter gets the current holder to change and
     * returns the holder to keep (null keeps the current one).
     */
    public static class Attributes {

        /**
         * Receives the live holder. Returning it or null keeps that object, and returning another
         * object replaces it.
         */
        public interface Setter<T> {
            @Nullable
            T set(@NonNull T holder);
        }

        /**
         * Not final, because a setter can replace these four holders. Title, icon and cover have
         * no setter.
         */
        @NonNull StarRating starRating = new StarRating();
        @NonNull AdAttribution adAttribution = new AdAttribution();
        @NonNull CallToAction callToAction = new CallToAction();
        @NonNull Description description = new Description();
        @NonNull final Element title = new Element();
        @NonNull final Element icon = new Element();
        @NonNull final Element coverImage = new Element();

        @NonNull
        public Attributes setStarRating(@NonNull Setter<StarRating> setter) {
            // For example, setStarRating(s -> s.setStarRatingStyle(Style.LARGE)) changes the held
            // object in place and returns it.
            final StarRating value = setter.set(starRating);
            if (value != null) starRating = value;
            return this;
        }

        @NonNull
        public Attributes setAdAttribution(@NonNull Setter<AdAttribution> setter) {
            final AdAttribution value = setter.set(adAttribution);
            if (value != null) adAttribution = value;
            return this;
        }

        @NonNull
        public Attributes setCallToAction(@NonNull Setter<CallToAction> setter) {
            final CallToAction value = setter.set(callToAction);
            if (value != null) callToAction = value;
            return this;
        }

        @NonNull
        public Attributes setDescription(@NonNull Setter<Description> setter) {
            final Description value = setter.set(description);
            if (value != null) description = value;
            return this;
        }

        /**
         * A copy of these attributes overridden by the other's set values.
         */
        @NonNull
        Attributes with(@Nullable Attributes other) {
            // Starts from empty holders, so neither this object nor other is changed. This
            // object's values are applied first and other's after, so other wins field by field.
            final Attributes a = new Attributes();
            a.starRating.override(starRating);
            a.adAttribution.override(adAttribution);
            a.callToAction.override(callToAction);
            a.description.override(description);
            a.title.override(title);
            a.icon.override(icon);
            a.coverImage.override(coverImage);
            if (other != null) {
                a.starRating.override(other.starRating);
                a.adAttribution.override(other.adAttribution);
                a.callToAction.override(other.callToAction);
                a.description.override(other.description);
                a.title.override(other.title);
                a.icon.override(other.icon);
                a.coverImage.override(other.coverImage);
            }
            return a;
        }

        public static class StarRating extends Element {

            public enum Style {
                SMALL(R.dimen.amp_core_rating_star_small, R.drawable.amp_core_star_empty_10dp,
                        R.drawable.amp_core_star_half_fill_10dp, R.drawable.amp_core_star_fill_10dp),
                MEDIUM(R.dimen.amp_core_rating_star_medium, R.drawable.amp_core_star_empty_16dp,
                        R.drawable.amp_core_star_half_fill_16dp, R.drawable.amp_core_star_fill_16dp),
                LARGE(R.dimen.amp_core_rating_star_large, R.drawable.amp_core_star_empty_22dp,
                        R.drawable.amp_core_star_half_fill_22dp, R.drawable.amp_core_star_fill_22dp);

                final int dimen;
                final int empty;
                final int halfFill;
                final int fill;

                Style(int dimen, int empty, int halfFill, int fill) {
                    this.dimen = dimen;
                    this.empty = empty;
                    this.halfFill = halfFill;
                    this.fill = fill;
                }
            }

            @Nullable
            Style style;

            @NonNull
            public StarRating setStarRatingStyle(@Nullable Style style) {
                this.style = style;
                return this;
            }

            @Override
            void override(@Nullable Element o) {
                super.override(o);
                // Style exists only on StarRating, so it is copied here after the base fields. A
                // null style leaves the current one.
                if (o instanceof StarRating && ((StarRating) o).style != null) {
                    style = ((StarRating) o).style;
                }
            }
        }

        public static class AdAttribution extends Element {
            @NonNull
            public AdAttribution setDefaultText(@Nullable String text) {
                // A null text leaves the XML default in place, because override skips nulls. If
                // that is also null, the library string is shown.
                defaultText = text;
                return this;
            }
        }

        public static class CallToAction extends Element {
            @NonNull
            public CallToAction setDefaultText(@Nullable String text) {
                defaultText = text;
                return this;
            }
        }

        /**
         * Adds nothing to Element; it only gives the description holder its own type for
         * setDescription.
         */
        public static class Description extends Element {
        }
    }
}
