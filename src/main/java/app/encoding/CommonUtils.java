/*
 * Static helpers with no state of their own, so each call depends only on its arguments, the
 * Android context or system properties. Some wrap kotlinx coroutine calls for cancelling,
 * launching, switching context and reporting failures, and some do key arithmetic on a single
 * context element. Others read color lists and drawables by preferring a resolved resource id over
 * the raw typed value, or read a system property as a bounded number. The index checks build their
 * messages through badPositionIndex, badRangeIndex and, under those, formatMessage.
 */
package app.encoding;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.logging.Level;
import java.util.logging.Logger;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.JobKt;

public abstract class CommonUtils
{
    /**
     * Does nothing when the context holds no element under Job.Key. A null cause is replaced by
     * a JobCancellationException built from the job itself, so the job's cancel always receives a
     * non-null exception.
     */
    public static final void cancelJob(final CoroutineContext context, CancellationException cancellationException) {
        JobKt.cancel(context, cancellationException);
    }

    /**
     * Treats the element as a context holding only itself. It returns the element when its key
     * equals the given key by Intrinsics.areEqual, and null for any other key. A null key fails at
     * checkNotNullParameter before any comparison.
     */
    public static CoroutineContext.Element getContextElement(final CoroutineContext.Element element, final CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        if (!Intrinsics.areEqual(element.getKey(), key)) {
            return null;
        }
        return element;
    }

    /**
     * Resolves through the resource id first so that ContextCompat can return the list for the
     * context. It falls back to the array's own getColorStateList when the attribute is absent,
     * its id is 0, or ContextCompat returns null.
     */
    public static ColorStateList getColorStateList(final Context context, final TypedArray typedArray, final int index) {
        if (typedArray.hasValue(index)) {
            final int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                final ColorStateList colorStateList = ContextCompat.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return typedArray.getColorStateList(index);
    }

    /**
     * Same lookup order as getColorStateList, applied to AppCompat's TintTypedArray instead of a
     * plain TypedArray.
     */
    public static ColorStateList getTintColorStateList(final Context context, final TintTypedArray attributes, final int index) {
        if (attributes.hasValue(index)) {
            final int resourceId = attributes.getResourceId(index, 0);
            if (resourceId != 0) {
                final ColorStateList colorStateList = ContextCompat.getColorStateList(context, resourceId);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }
        return attributes.getColorStateList(index);
    }

    /**
     * Same order for drawables. ContextCompat.getDrawable on the resource id is tried first. The
     * array's getDrawable is used when the attribute is missing, its id is 0, or the lookup gives
     * null.
     */
    public static Drawable getDrawableFromArray(final Context context, final TypedArray typedArray, final int index) {
        if (typedArray.hasValue(index)) {
            final int resourceId = typedArray.getResourceId(index, 0);
            if (resourceId != 0) {
                final Drawable drawable = ContextCompat.getDrawable(context, resourceId);
                if (drawable != null) {
                    return drawable;
                }
            }
        }
        return typedArray.getDrawable(index);
    }

    /**
     * The context's handler gets t first. Only when there is no handler, or the handler or its
     * cast throws, is the failure passed to the thread's uncaught exception handler.
     */
    public static final void handleCoroutineException(final CoroutineContext context, final Throwable t) {
        CoroutineExceptionHandlerKt.handleCoroutineException(context, t);
    }

    public static boolean isLargeFontScale(final Context context) {
        // The bound is inclusive: a fontScale of 1.3 returns true and 1.15 returns false.
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    /**
     * The combined context comes from scope.getCoroutineContext() plus extraContext. The coroutine
     * starts right away through CoroutineStart.DEFAULT, with block as its body.
     */
    public static void launchInLifecycle(final CoroutineScope scope, final CoroutineContext extraContext, final Function2 block) {
        BuildersKt.launch(scope, extraContext, CoroutineStart.DEFAULT, block);
    }

    /**
     * Removing the element's own key yields EmptyCoroutineContext; any other key leaves the element
     * unchanged.
     */
    public static CoroutineContext minusContextKey(final CoroutineContext.Element element, final CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        if (Intrinsics.areEqual(element.getKey(), key)) {
            return EmptyCoroutineContext.INSTANCE;
        }
        return element;
    }

    /**
     * Finds the longest total time among the animators, counting start delay plus duration, and
     * prepends a filler animator of that length. The set's overall timing then spans every child.
     * Example: children of 100+200 and 0+250 give max 300, so the filler runs 300 ms. An empty
     * list gives a filler of duration 0.
     */
    public static void playAnimatorsTogether(final AnimatorSet set, final ArrayList list) {
        final int size = list.size();
        long max = 0L;
        for (int i = 0; i < size; ++i) {
            // Every element must be an Animator, or this cast throws ClassCastException.
            final Animator animator = (Animator)list.get(i);
            max = Math.max(max, animator.getStartDelay() + animator.getDuration());
        }
        // Animates from 0 to 0, so it changes nothing; only its duration matters.
        final ValueAnimator ofInt = ValueAnimator.ofInt(new int[] { 0, 0 });
        ofInt.setDuration(max);
        // Inserted at index 0 of the caller's own list, which stays changed after the call.
        list.add(0, ofInt);
        set.playTogether(list);
    }

    public static CoroutineContext plusContext(final CoroutineContext.Element element, final CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return element.plus(context);
    }

    /**
     * Returns defaultValue when the property is unset or a SecurityException blocks reading it;
     * defaultValue itself is never range-checked. Otherwise the text must be a decimal long inside
     * minValue..maxValue inclusive, or an IllegalStateException names the property and the text.
     * Example: "42" with bounds 1..100 returns 42, "abc" throws the unrecognized message, and "-5"
     * with bounds 0..10 throws the range message.
     */
    public static final long getSystemPropertyLong(final String propertyName, final long defaultValue, final long minValue, final long maxValue) {
        String text;
        try {
            text = System.getProperty(propertyName);
        }
        catch (SecurityException ex) {
            text = null;
        }
        long result = defaultValue;
        if (text != null) {
            final IntRange radixRange = new IntRange(2, 36);
            if (!(10 <= radixRange.getLast())) {
                throw new IllegalArgumentException("radix 10 was not in valid range " + radixRange);
            }
            // parses the text as a decimal long; value stays null when it is not one
            Long value = null;
            final int length = text.length();
            parse:
            if (length != 0) {
                final char first = text.charAt(0);
                // Digits are accumulated as a negative number so that Long.MIN_VALUE, whose
                // magnitude no positive long can hold, is reachable. The limit is -Long.MAX_VALUE
                // for a positive result and Long.MIN_VALUE for a negative one.
                long limit = -Long.MAX_VALUE;
                int index;
                boolean negative;
                // Any character below '0' must be a sign. A lone sign, or any other character
                // below '0', leaves value null. Non-digits above '0' are caught later by
                // Character.digit.
                if (first < '0') {
                    if (length == 1) {
                        break parse;
                    }
                    if (first == '-') {
                        limit = Long.MIN_VALUE;
                        negative = true;
                        index = 1;
                    }
                    else if (first == '+') {
                        negative = false;
                        index = 1;
                    }
                    else {
                        break parse;
                    }
                }
                else {
                    negative = false;
                    index = 0;
                }
                long accumulated = 0L;
                // limitBeforeMul starts at a fixed sentinel. The first time accumulated drops
                // below it, it is replaced by limit / 10 and the check repeats. Dropping below it
                // again after that replacement means the next multiply would overflow, so parsing
                // stops.
                long limitBeforeMul = -256204778801521550L;
                while (index < length) {
                    final int digit = Character.digit(text.charAt(index), 10);
                    if (digit < 0) {
                        break parse;
                    }
                    if (accumulated < limitBeforeMul) {
                        if (limitBeforeMul != -256204778801521550L) {
                            break parse;
                        }
                        limitBeforeMul = limit / 10;
                        if (accumulated < limitBeforeMul) {
                            break parse;
                        }
                    }
                    // Multiplying first and then comparing against limit + digit keeps shifted -
                    // digit from passing the limit. Example "123": accumulated goes 0, -1, -12,
                    // -123.
                    final long shifted = accumulated * 10;
                    if (shifted < limit + digit) {
                        break parse;
                    }
                    accumulated = shifted - digit;
                    ++index;
                }
                // A negative sign keeps the accumulated value as it is; otherwise the sign is
                // flipped, so "123" becomes 123 and "-5" stays -5.
                value = negative ? accumulated : -accumulated;
            }
            if (value == null) {
                throw new IllegalStateException(("System property '" + propertyName + "' has unrecognized value '" + text + "'").toString());
            }
            result = value;
            // The inclusive range check runs only on a parsed value, never on defaultValue.
            if (!(minValue <= result && result <= maxValue)) {
                throw new IllegalStateException(("System property '" + propertyName + "' should be in range " + minValue + ".." + maxValue + ", but is '" + result + "'").toString());
            }
        }
        return result;
    }

    public static int getSystemPropertyInt(final String propertyName, final int defaultValue, int minValue, int maxValue, final int defaultsMask) {
        // bits 4 and 8 of the mask select the default minimum and maximum
        if ((defaultsMask & 0x4) != 0x0) {
            minValue = 1;
        }
        if ((defaultsMask & 0x8) != 0x0) {
            maxValue = Integer.MAX_VALUE;
        }
        // The bounds are ints and are checked before the result is returned, so this cast back to
        // int loses no bits. Example: a mask of 12 sets both bits, giving the range
        // 1..Integer.MAX_VALUE whatever bounds were passed.
        return (int)getSystemPropertyLong(propertyName, defaultValue, minValue, maxValue);
    }

    /**
     * Throws the job's own exception when the target job is no longer active. Otherwise there are
     * three paths. An unchanged context runs block in place. A context with an equal
     * ContinuationInterceptor element runs undispatched. Any other context is dispatched and may
     * return COROUTINE_SUSPENDED.
     */
    public static final Object runWithContext(final CoroutineContext newContext, final Function2 block, final Continuation continuation) {
        return BuildersKt.withContext(newContext, block, continuation);
    }

    /**
     * Converts each argument to a String in place, so the caller's args array is overwritten. It
     * then fills the %s placeholders in order and appends any arguments left over as a bracketed
     * list. Only %s is recognized; other % sequences are copied unchanged. Example: ("a %s b", 1,
     * 2) gives "a 1 b [2]", and ("%s %s", 1) gives "1 %s".
     */
    public static String formatMessage(final String template, final Object... args) {
        for (int i = 0; i < args.length; ++i) {
            Object value = args[i];
            if (value == null) {
                value = "null";
            }
            else {
                try {
                    value = value.toString();
                }
                catch (Exception cause) {
                    // A toString that throws is logged at WARNING and replaced by the class name
                    // and identity hash. One bad argument therefore cannot make the whole format
                    // fail.
                    final String description = value.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(value));
                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(description), cause);
                    value = "<" + description + " threw " + cause.getClass().getName() + ">";
                }
            }
            args[i] = value;
        }
        // The capacity guess of 16 characters per argument only affects how the builder grows,
        // never the output.
        final StringBuilder sb = new StringBuilder(template.length() + args.length * 16);
        int argIndex = 0;
        int start = 0;
        while (argIndex < args.length) {
            final int placeholder = template.indexOf("%s", start);
            // When placeholders run out before arguments do, the rest are listed in brackets after
            // the template tail.
            if (placeholder == -1) {
                break;
            }
            sb.append(template, start, placeholder);
            sb.append(args[argIndex]);
            start = placeholder + 2;
            ++argIndex;
        }
        sb.append(template, start, template.length());
        if (argIndex < args.length) {
            sb.append(" [");
            sb.append(args[argIndex]);
            for (int i = argIndex + 1; i < args.length; ++i) {
                sb.append(", ");
                sb.append(args[i]);
            }
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * Valid element indexes are 0..size-1, so index == size fails here but passes
     * checkPositionIndex. A negative index is reported first. A negative size raises
     * IllegalArgumentException only when the index is non-negative. Example: index 3 with size 3
     * gives "index (3) must be less than size (3)".
     */
    public static void checkElementIndex(final int index, final int size) {
        String message;
        if (index < 0 || index >= size) {
            if (index < 0) {
                message = formatMessage("%s (%s) must not be negative", "index", index);
            }
            else {
                if (size < 0) {
                    throw new IllegalArgumentException(MessageBuilder.concat("negative size: ", size));
                }
                message = formatMessage("%s (%s) must be less than size (%s)", "index", index, size);
            }
            throw new IndexOutOfBoundsException(message);
        }
    }

    /**
     * Only the first count slots are checked. A count larger than array.length throws
     * ArrayIndexOutOfBoundsException from the array access. The message carries the index of the
     * first null found.
     */
    public static void checkNoNulls(final int count, final Object[] array) {
        for (int i = 0; i < count; ++i) {
            if (array[i] == null) {
                throw new NullPointerException(MessageBuilder.concat("at index ", i));
            }
        }
    }

    /**
     * Same rules and message order as checkElementIndex, with messages built by formatMessage.
     */
    public static void checkElementIndexFormatted(final int index, final int size) {
        String message;
        if (index < 0 || index >= size) {
            if (index < 0) {
                message = formatMessage("%s (%s) must not be negative", "index", index);
            }
            else {
                if (size < 0) {
                    throw new IllegalArgumentException(new StringBuilder(26).append("negative size: ").append(size).toString());
                }
                message = formatMessage("%s (%s) must be less than size (%s)", "index", index, size);
            }
            throw new IndexOutOfBoundsException(message);
        }
    }

    /**
     * Positions run from 0 to size inclusive, so index == size is accepted. The failure message
     * comes from badRangeIndex.
     */
    public static void checkPositionIndex(final int index, final int size) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(badRangeIndex("index", index, size));
        }
    }

    /**
     * Accepts 0 <= start <= end <= size. A start outside 0..size is blamed first, then an end
     * outside 0..size, and otherwise end below start. Example: start 2, end 1, size 5 gives "end
     * index (1) must not be less than start index (2)".
     */
    public static void checkPositionIndexes(final int start, final int end, final int size) {
        if (start < 0 || end < start || end > size) {
            String message;
            if (start >= 0 && start <= size) {
                if (end >= 0 && end <= size) {
                    message = formatMessage("end index (%s) must not be less than start index (%s)", end, start);
                }
                else {
                    message = badPositionIndex("end index", end, size);
                }
            }
            else {
                message = badPositionIndex("start index", start, size);
            }
            throw new IndexOutOfBoundsException(message);
        }
    }

    /**
     * Only builds the message; the caller throws. A negative index is reported before a negative
     * size, which throws IllegalArgumentException here.
     */
    public static String badPositionIndex(final String desc, final int index, final int size) {
        if (index < 0) {
            return formatMessage("%s (%s) must not be negative", desc, index);
        }
        if (size < 0) {
            throw new IllegalArgumentException(new StringBuilder(26).append("negative size: ").append(size).toString());
        }
        return formatMessage("%s (%s) must not be greater than size (%s)", desc, index, size);
    }

    /**
     * Same rules and message order as checkPositionIndexes, with messages built through
     * formatMessage.
     */
    public static void checkRangeIndexes(final int start, final int end, final int size) {
        if (start < 0 || end < start || end > size) {
            String message;
            if (start >= 0 && start <= size) {
                if (end >= 0 && end <= size) {
                    message = formatMessage("end index (%s) must not be less than start index (%s)", end, start);
                }
                else {
                    message = badRangeIndex("end index", end, size);
                }
            }
            else {
                message = badRangeIndex("start index", start, size);
            }
            throw new IndexOutOfBoundsException(message);
        }
    }

    /**
     * Same branches and messages as badPositionIndex, except that the negative-size text is built
     * through MessageBuilder.concat.
     */
    public static String badRangeIndex(final String desc, final int index, final int size) {
        if (index < 0) {
            return formatMessage("%s (%s) must not be negative", desc, index);
        }
        if (size < 0) {
            throw new IllegalArgumentException(MessageBuilder.concat("negative size: ", size));
        }
        return formatMessage("%s (%s) must not be greater than size (%s)", desc, index, size);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}
