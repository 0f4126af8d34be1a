/*
 * Stand-in for the recipient chips library's RecipientEditTextView (com.android.ex.chips; no
 * registry serves it): a text field, used from layout XML, whose chosen recipients show as chips.
 *
 * Suggestions come from the adapter (a BaseRecipientAdapter, whose row N is entry N) through the
 * tokenizer set on the field, as in any MultiAutoCompleteTextView. Choosing a suggestion calls
 * onItemClick, which asks the OnValidateItemListener (if any) and then replaces the token being
 * typed with a chip for the entry at that position; the field listens to its own suggestions this
 * way until another OnItemClickListener is set, which may then call onItemClick itself. A typed
 * address ended with a comma, or by an editor action (Next, Done...), becomes a chip too. A chip
 * is one image span over its text ("name, "): the cursor skips over it, and deleting any part of
 * it deletes the whole chip. getSelectedRecipients lists the chips' entries in order. The field
 * does not save its text across a configuration change.
 */
package com.android.ex.chips;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class RecipientEditTextView extends MultiAutoCompleteTextView
        implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    /** Decides whether the suggestion at a position may become a chip. */
    public interface OnValidateItemListener {
        boolean onValidateItem(ListAdapter adapter, int position);
    }

    private static final int CHIP_COLOR = 0xFFE0E0E0;
    private static final int INVALID_CHIP_COLOR = 0xFFFFCDD2;

    private final float chipHeight;
    private Tokenizer tokenizer = new CommaTokenizer();
    private OnValidateItemListener validateItemListener;
    /** Set while the field edits its own text, so that its watcher leaves those edits alone. */
    private boolean editingChips;

    public RecipientEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        chipHeight = Math.max(32 * density, getTextSize() * 1.6f);
        super.setTokenizer(tokenizer);
        setOnItemClickListener(this);
        setOnEditorActionListener(this);
        addTextChangedListener(new ChipWatcher());
        // Chip spans cannot be saved with the text; a restored plain text would not be chips.
        setSaveEnabled(false);
    }

    @Override
    public void setTokenizer(Tokenizer tokenizer) {
        this.tokenizer = tokenizer;
        super.setTokenizer(tokenizer);
    }

    public void setOnValidateItemListener(OnValidateItemListener listener) {
        this.validateItemListener = listener;
    }

    /** The height of a chip, in pixels. */
    public float getChipHeight() {
        return chipHeight;
    }

    /** The entries of the chips, in the order they appear. */
    public List<RecipientEntry> getSelectedRecipients() {
        final Editable text = getText();
        ChipSpan[] spans = text.getSpans(0, text.length(), ChipSpan.class);
        Arrays.sort(spans, new Comparator<ChipSpan>() {
            @Override
            public int compare(ChipSpan a, ChipSpan b) {
                return Integer.compare(text.getSpanStart(a), text.getSpanStart(b));
            }
        });
        List<RecipientEntry> entries = new ArrayList<>(spans.length);
        for (ChipSpan span : spans) {
            entries.add(span.entry);
        }
        return entries;
    }

    /** Adds a chip for the entry after the existing chips, ahead of any text being typed. */
    public void appendRecipientEntry(RecipientEntry entry) {
        Editable text = getText();
        int at = tokenizer.findTokenStart(text, text.length());
        insertChip(text, at, at, entry);
    }

    /** Redraws the chips of entries with this lookup key, for example after setPhotoBytes. */
    public void refreshChip(String lookupKey) {
        Editable text = getText();
        for (ChipSpan span : text.getSpans(0, text.length(), ChipSpan.class)) {
            if (TextUtils.equals(span.entry.getLookupKey(), lookupKey)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.setSpan(new ChipSpan(createChipDrawable(span.entry), span.entry, span.length),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** Called after a chip has been added for the entry. */
    protected void onChipCreated(RecipientEntry entry) {
    }

    /**
     * Turns the adapter's entry at the position into a chip in place of the token being typed.
     * The position is taken in this field's own adapter; parent, view and id are not used.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        if (validateItemListener != null && !validateItemListener.onValidateItem(adapter, position)) {
            return;
        }
        Object item = adapter.getItem(position);
        if (!(item instanceof RecipientEntry)) {
            return;
        }
        Editable text = getText();
        int end = getSelectionEnd() < 0 ? text.length() : getSelectionEnd();
        int start = tokenizer.findTokenStart(text, end);
        insertChip(text, start, end, (RecipientEntry) item);
        dismissDropDown();
    }

    /**
     * An editor action (such as Next or Done) turns the address being typed, if any, into a chip;
     * it is consumed only then.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        Editable text = getText();
        int end = getSelectionEnd() < 0 ? text.length() : getSelectionEnd();
        int start = tokenizer.findTokenStart(text, end);
        String address = text.subSequence(start, end).toString().trim();
        if (address.isEmpty() || inChip(text, start)) {
            return false;
        }
        insertChip(text, start, end, RecipientEntry.constructTypedEntry(address));
        dismissDropDown();
        return true;
    }

    /** Completion makes chips in onItemClick, so the suggestion's text is not put in the field. */
    @Override
    protected void replaceText(CharSequence text) {
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Keep a bare cursor out of chips.
        if (selStart == selEnd && selStart > 0) {
            Editable text = getText();
            for (ChipSpan span : text.getSpans(selStart, selStart, ChipSpan.class)) {
                int end = text.getSpanEnd(span);
                if (text.getSpanStart(span) < selStart && selStart < end) {
                    setSelection(end);
                    return;
                }
            }
        }
    }

    private void insertChip(Editable text, int start, int end, RecipientEntry entry) {
        CharSequence chip = chipText(entry);
        editingChips = true;
        try {
            text.replace(start, end, chip);
        } finally {
            editingChips = false;
        }
        setSelection(start + chip.length());
        onChipCreated(entry);
    }

    /** The chip's text ("name, ") with the chip's span over all of it. */
    private CharSequence chipText(RecipientEntry entry) {
        String label = label(entry) + ", ";
        SpannableString chip = new SpannableString(label);
        chip.setSpan(new ChipSpan(createChipDrawable(entry), entry, label.length()), 0, label.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return chip;
    }

    private static String label(RecipientEntry entry) {
        return TextUtils.isEmpty(entry.getDisplayName()) ? entry.getDestination() : entry.getDisplayName();
    }

    private Drawable createChipDrawable(RecipientEntry entry) {
        int height = Math.round(chipHeight);
        int padding = height / 3;

        Bitmap photo = null;
        byte[] photoBytes = entry.getPhotoBytes();
        if (photoBytes != null) {
            photo = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
        }
        int photoWidth = photo != null ? height : 0;

        TextPaint paint = new TextPaint(getPaint());
        paint.setColor(getCurrentTextColor());
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        float maxTextWidth = available > 0 ? Math.max(available - photoWidth - 2 * padding, padding) : Float.MAX_VALUE;
        CharSequence text = TextUtils.ellipsize(label(entry), paint, maxTextWidth, TextUtils.TruncateAt.END);
        int width = photoWidth + 2 * padding + (int) Math.ceil(paint.measureText(text, 0, text.length()));

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(entry.isValid() ? CHIP_COLOR : INVALID_CHIP_COLOR);
        canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2f, height / 2f, background);
        if (photo != null) {
            BitmapShader shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix scale = new Matrix();
            scale.setScale((float) height / photo.getWidth(), (float) height / photo.getHeight());
            shader.setLocalMatrix(scale);
            Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            photoPaint.setShader(shader);
            canvas.drawCircle(height / 2f, height / 2f, height / 2f, photoPaint);
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = (height - metrics.ascent - metrics.descent) / 2f;
        canvas.drawText(text, 0, text.length(), photoWidth + padding, baseline, paint);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    private static boolean inChip(Spanned text, int index) {
        return text.getSpans(index, index + 1, ChipSpan.class).length > 0;
    }

    /** A chip: the image over the chip's text, and the entry it stands for. */
    private static final class ChipSpan extends ImageSpan {
        final RecipientEntry entry;
        /** Length of the text under the span; any other length means the chip was edited. */
        final int length;

        ChipSpan(Drawable drawable, RecipientEntry entry, int length) {
            super(drawable, ImageSpan.ALIGN_BOTTOM);
            this.entry = entry;
            this.length = length;
        }
    }

    private final class ChipWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editingChips) {
                return;
            }
            List<RecipientEntry> typed = new ArrayList<>();
            editingChips = true;
            try {
                // A chip with part of its text deleted (or typed into) goes as a whole.
                for (ChipSpan span : s.getSpans(0, s.length(), ChipSpan.class)) {
                    int start = s.getSpanStart(span);
                    int end = s.getSpanEnd(span);
                    if (end - start != span.length) {
                        s.removeSpan(span);
                        s.delete(start, end);
                    }
                }
                // Text ended by a comma outside the chips becomes a chip of its own.
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) != ',' || inChip(s, i)) {
                        continue;
                    }
                    int start = i;
                    while (start > 0 && !inChip(s, start - 1)) {
                        start--;
                    }
                    String address = s.subSequence(start, i).toString().trim();
                    if (address.isEmpty()) {
                        s.delete(start, i + 1);
                        i = start - 1;
                        continue;
                    }
                    RecipientEntry entry = RecipientEntry.constructTypedEntry(address);
                    CharSequence chip = chipText(entry);
                    s.replace(start, i + 1, chip);
                    i = start + chip.length() - 1;
                    typed.add(entry);
                }
            } finally {
                editingChips = false;
            }
            for (RecipientEntry entry : typed) {
                onChipCreated(entry);
            }
        }
    }
}
