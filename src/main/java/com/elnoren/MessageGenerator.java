package com.elnoren;

import android.content.Context;

import java.util.List;

/**
 * Builds various messages related to ascendants
 */
public class MessageGenerator {

    private final Context applicationContext;

    /**
     * Any Context works for resource lookup; the activity passes its application context.
     */
    public MessageGenerator(final Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Creates a notification's message
     * 
     * @param sign the user's sign
     * @param horoscope the user's ascendant
     * @param celebrities different celebrities that share the same sign and
     *            ascendant as the user
     * @return a string to display to the user
     */
    public String buildAscendantNotificationMessage(final Sign sign,
            final Sign horoscope,
            final List<String> celebrities) {
        // Layout: "<your_zodiac_sign_is> <sign> <and_your_horoscope_is> <ascendant>", then a
        // newline, then "<the_same_as> <celebrities>!".
        final StringBuilder sb =
                new StringBuilder(getLocalisedStringFromReference(R.string.your_zodiac_sign_is)).append(" ")
                        .append(getLocalisedStringFromReference(sign.getResourceId()))
                        .append(" ")
                        .append(getLocalisedStringFromReference(R.string.and_your_horoscope_is))
                        .append(" ")
                        .append(getLocalisedStringFromReference(horoscope.getResourceId()))
                        .append("\n")
                        .append(getLocalisedStringFromReference(R.string.the_same_as))
                        .append(" ");

        appendCelebrities(celebrities, sb);

        sb.append('!');

        return sb.toString();
    }

    /**
     * Creates a textView's message for the alert
     * 
     * @param sign the user's sign
     * @param horoscope the user's ascendant
     * @return a textView's message for the alert
     */
    public String buildAlertMessageForSignAndAscendant(final Sign sign, final Sign horoscope) {
        // Unlike the other messages this one has no celebrities; those go into a separate text
        // view.
        return getLocalisedStringFromReference(R.string.your_zodiac_sign_is) + " "
                + getLocalisedStringFromReference(sign.getResourceId())
                + " "
                + getLocalisedStringFromReference(R.string.and_your_horoscope_is)
                + " "
                + getLocalisedStringFromReference(horoscope.getResourceId())
                + "!";
    }

    /**
     * Creates a textView's message for the alert
     * 
     * @param celebrities different celebrities that share the same sign and
     *            ascendant as the user
     * @return a textView's message for the alert
     */
    public String buildAlertMessageForCelebrities(final List<String> celebrities) {
        final StringBuilder sb =
                new StringBuilder(getLocalisedStringFromReference(R.string.you_have_the_same)).append(" ");

        appendCelebrities(celebrities, sb);

        sb.append('!');

        return sb.toString();
    }

    /**
     * Builds the caption for the facebook message
     * 
     * @param sign the user's sign
     * @param horoscope the user's ascendant
     * @param celebrities different celebrities that share the same sign and
     *            ascendant as the user
     * @return the caption for the facebook message
     */
    public String buildAscendantFacebookCaption(final Sign sign,
            final Sign horoscope,
            final List<String> celebrities) {
        // Ignores its arguments; every post gets the same localised caption.
        return getLocalisedStringFromReference(R.string.facebook_caption);
    }

    /**
     * Builds the description for the facebook message
     * 
     * @param sign the user's sign
     * @param horoscope the user's ascendant
     * @param celebrities different celebrities that share the same sign and
     *            ascendant as the user
     * @return the description for the facebook message
     */
    public String buildAscendantFacebookDescription(final Sign sign,
            final Sign horoscope,
            final List<String> celebrities) {
        // Same wording as the notification but first person, with ", " instead of the newline.
        final StringBuilder sb =
                new StringBuilder(getLocalisedStringFromReference(R.string.my_zodiac_sign_is)).append(" ")
                        .append(getLocalisedStringFromReference(sign.getResourceId()))
                        .append(" ")
                        .append(getLocalisedStringFromReference(R.string.and_my_horoscope_is))
                        .append(" ")
                        .append(getLocalisedStringFromReference(horoscope.getResourceId()))
                        .append(", ")
                        .append(getLocalisedStringFromReference(R.string.the_same_as))
                        .append(" ");

        appendCelebrities(celebrities, sb);

        sb.append('!');

        return sb.toString();
    }

    /**
     * Appends a comma and space separated list of celebrities to the given
     * {@link StringBuilder}
     * 
     * @param celebrities the list of celebrities to be appended
     * @param sb the {@link StringBuilder} to append the list to
     */
    private void appendCelebrities(final List<String> celebrities, final StringBuilder sb) {
        // Example: [A, B, C] gives "A, B and C", with the localised "and". [A] gives "A". An empty
        // list appends nothing, so the caller's message ends with " !".
        for (final String celeb : celebrities) {
            // Positions come from indexOf, which returns the first match, so a repeated name gets
            // the separator of its first occurrence.
            if (celebrities.indexOf(celeb) != 0) {
                // if it's not the last celebrity, separate using a comma
                // if it's the last celebrity, separate using an and
                // no separator for the first celebrity
                if (celebrities.indexOf(celeb) != celebrities.size() - 1) {
                    sb.append(',').append(' ');
                } else {
                    sb.append(' ').append(getLocalisedStringFromReference(R.string.and)).append(' ');
                }
            }
            // staple on the celebrity
            sb.append(celeb);
        }
    }

    /**
     * Gets a string from the provided resourceId in the Application's
     * configured locale
     * 
     * @param resourceId the id to get the string for
     * @return the string under a certain resourceId in the configured locale
     */
    private String getLocalisedStringFromReference(final int resourceId) {
        // Resolved in the locale active at call time, so messages follow a language change without
        // rebuilding this object.
        return this.applicationContext.getString(resourceId);
    }
}
