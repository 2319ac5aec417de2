/*
 * Maps a count to a plural category for the device locale, read from DeviceInfo.localeTag, so the
 * caller can pick the matching string form. Each language branch either returns a fixed category,
 * compares the count with 1, or works on the count's last one or two digits taken with Java's %,
 * which keeps the sign of a negative count. Tags that match no branch use the English rule.
 */
package com.sydalio.android;

// ------------------------------------------------------------------
// Plural Rules for Android
// ------------------------------------------------------------------

public final class PluralRules {

    public PluralRules() {
    }

    /**
     * Used for English and for every tag no branch matches; 0, 2 and negative counts are all
     * Other.
     */
    private static AppLocalizer.PluralCategory getDefaultPluralCategory(int count) {
        return count == 1 ? AppLocalizer.PluralCategory.One : AppLocalizer.PluralCategory.Other;
    }

    /**
     * The tag is matched by prefix, so "pt-BR" and "pt" share a branch; the first matching prefix
     * returns, which makes the order of the checks significant.
     */
    static AppLocalizer.PluralCategory getPluralCategory(int count) {
        final String localeTag = DeviceInfo.localeTag;

        if(localeTag.startsWith("ar"))
            // Arabic
        {
            switch (count) {
                case 0:
                    return AppLocalizer.PluralCategory.Zero;
                case 1:
                    return AppLocalizer.PluralCategory.One;
                case 2:
                    return AppLocalizer.PluralCategory.Two;
                default:
                    // Counts other than 0, 1 and 2 reach here and the last two digits decide: 105
                    // gives 5 → Few, 111 gives 11 → Many, 100 or 102 → Other; a negative count
                    // gives a negative remainder and ends in Other.
                    int mod100 = count % 100;
                    if (mod100 >= 3 && mod100 <= 10) {
                        return AppLocalizer.PluralCategory.Few;
                    } else if (mod100 >= 11) {
                        return AppLocalizer.PluralCategory.Many;
                    } else {
                        return AppLocalizer.PluralCategory.Other;
                    }
            }
        }
        else if(localeTag.startsWith("ca"))
            // Catalan
            return (count == 1) ? AppLocalizer.PluralCategory.One : AppLocalizer.PluralCategory.Other;
        else if(localeTag.startsWith("zh"))
            // Chinese, any region or script
            return AppLocalizer.PluralCategory.Other;
        else if(localeTag.startsWith("zh-Hant"))
            // Chinese zh-Hant
            return AppLocalizer.PluralCategory.Other;
        else if(localeTag.startsWith("hr"))
            // Croatian
            switch (count % 10) {
                // Last digit 1: 1, 21 or 101 → One, but 11 and 111 → Many.
                case 1:
                    if (count % 100 != 11)
                        return AppLocalizer.PluralCategory.One;
                    return AppLocalizer.PluralCategory.Many;
                case 2:
                case 3:
                case 4:
                    // Last digit 2 to 4 is Few, e.g. 3 or 22, unless the last two digits are 12 to
                    // 14, e.g. 112 → Many.
                    switch (count % 100) {
                        case 12:
                        case 13:
                        case 14:
                            return AppLocalizer.PluralCategory.Many;
                        default:
                            return AppLocalizer.PluralCategory.Few;
                    }
                default:
                    // Last digit 0 or 5 to 9, e.g. 0, 10 or 17, and negative counts, whose
                    // remainder is negative, are Many.
                    return AppLocalizer.PluralCategory.Many;
            }
        else if(localeTag.startsWith("cs"))
            // Czech
            switch (count) {
                // Switches on the count itself, not a remainder, so only 2, 3 and 4 are Few; 22 or
                // 0 → Other.
                case 1:
                    return AppLocalizer.PluralCategory.One;
                case 2:
                case 3:
                case 4:
                    return AppLocalizer.PluralCategory.Few;
                default:
                    return AppLocalizer.PluralCategory.Other;
            }
        else if(localeTag.startsWith("da"))
            // Danish
            return count == 1 ? AppLocalizer.PluralCategory.One : AppLocalizer.PluralCategory.Other;
        else if(localeTag.startsWith("nl"))
            // Dutch
            return count == 1 ? AppLocalizer.PluralCategory.One : AppLocalizer.PluralCategory.Other;
        else if(localeTag.startsWith("en"))
            // English
            return getDefaultPluralCategory(count);
        else if(localeTag.startsWith("fr"))
            // French
            return (count < 2 && count >= 0) ? AppLocalizer.PluralCategory.One : AppLocalizer.PluralCategory.Other;
        else if(localeTag.startsWith("de"))
            // German
            return count == 1 ? AppLocalizer.PluralCategory.One : AppLocalizer.PluralCategory.Other;
        else if(localeTag.startsWith("fi"))
            // Finnish
            return count == 1 ? AppLocalizer.PluralCategory.One : AppLocalizer.PluralCategory.Other;
        else if(localeTag.startsWith("el"))
            // Greek el
            return count == 1 ? AppLocalizer.PluralCategory.One : AppLocalizer.PluralCategory.Other;
        else if(localeTag.startsWith("he"))
            // Hebrew he
        {
            // Hebrew plural rules:
            //
            //    1  => one
            //    2  => two
            //    3..10 => other
            //    any other n with n mod 10 == 0 => many
            //    otherwise => other

            switch (count) {
                case 1:
                    return AppLocalizer.PluralCategory.One;
                case 2:
                    return AppLocalizer.PluralCategory.Two;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    return AppLocalizer.PluralCategory.Other;
                default:
                    // Only counts outside 1 to 10 get here: 0, 20 and 100 → Many, 11 or 15 →
                    // Other.
                    int mod10 = count % 10;
                    return mod10 == 0 ? AppLocalizer.PluralCategory.Many : AppLocalizer.PluralCategory.Other;
            }
        }
        else if(localeTag.startsWith("hu"))
            // Hungarian hu
            return count == 1 ? AppLocalizer.PluralCategory.One : AppLocalizer.PluralCategory.Other;
        else if(localeTag.startsWith("id"))
            // Indonesian id
            return (AppLocalizer.PluralCategory.Other);
        else if(localeTag.startsWith("it"))
            // Italian it
            return count == 1 ? AppLocalizer.PluralCategory.One : AppLocalizer.PluralCategory.Other;
        else if(localeTag.startsWith("ja"))
            // Japanese ja
            return (AppLocalizer.PluralCategory.Other);
        else if(localeTag.startsWith("ko"))
            // Korean ko
            return (AppLocalizer.PluralCategory.Other);
        else if(localeTag.startsWith("lv"))
            // Latvian lv
        {
            int mod10 = count % 10;
            int mod100 = count % 100;

            // 0 → Zero; 21 or 101 → One through the remainder test, while 11 and 111 → Many; any
            // other count, e.g. 2 or 10, → Many.
            if (count == 0) {
                return AppLocalizer.PluralCategory.Zero;
            } else if (count == 1) {
                return AppLocalizer.PluralCategory.One;
            } else if (mod10 == 1 && mod100 != 11) {
                return AppLocalizer.PluralCategory.One;
            }
            return AppLocalizer.PluralCategory.Many;
        }
        else if(localeTag.startsWith("ms"))
            // Malaysian ms
            return (AppLocalizer.PluralCategory.Other);
        else if(localeTag.startsWith("nb"))
            // Norwegian B
            return count == 1 ? AppLocalizer.PluralCategory.One : AppLocalizer.PluralCategory.Other;
        else if(localeTag.startsWith("nn"))
            // Norwegian N
            return count == 1 ? AppLocalizer.PluralCategory.One : AppLocalizer.PluralCategory.Other;
        else if(localeTag.startsWith("pl"))
            // Polish
        {
            int mod10 = count % 10;
            int mod100 = count % 100;

            // Only exactly 1 is One, so 21 or 31 falls to the final Many; 22 → Few, 12 → Many; 0
            // and 5 → Many.
            if (count == 1) {
                return AppLocalizer.PluralCategory.One;
            } else if (mod10 == 2 || mod10 == 3 || mod10 == 4) {
                switch (mod100) {
                    case 12:
                    case 13:
                    case 14:
                        return AppLocalizer.PluralCategory.Many;
                    default:
                        return AppLocalizer.PluralCategory.Few;
                }
            }
            return (AppLocalizer.PluralCategory.Many);
        }
        else if(localeTag.startsWith("pt"))
            // Portuguese
            return count == 1 ? AppLocalizer.PluralCategory.One : AppLocalizer.PluralCategory.Other;
        else if(localeTag.startsWith("ro"))
            // Romanian
        {
            int mod100 = count % 100;

            // 0 → Few; 1 → One; last two digits 2 to 19 → Few, e.g. 5 or 119; 20 or 101 (remainder
            // 1) → Other.
            if (count == 0) {
                return AppLocalizer.PluralCategory.Few;
            } else if (count == 1) {
                return AppLocalizer.PluralCategory.One;
            } else if (mod100 > 1 && mod100 <= 19) {
                return AppLocalizer.PluralCategory.Few;
            }
            return (AppLocalizer.PluralCategory.Other);
        }
        else if(localeTag.startsWith("ru"))
            // Russian
        {
            int mod10 = count % 10;
            int mod100 = count % 100;

            // Last two digits 11 to 14 break out to Many, e.g. 12 or 113; otherwise 21 → One and
            // 23 → Few, while remainders 0 or 5 to 9 match no inner case, leave the switch and
            // also end in Many, e.g. 0 or 25.
            switch (mod100) {
                case 11:
                case 12:
                case 13:
                case 14:
                    // 11-14 => many
                    break;
                default:
                    switch (mod10) {
                        case 1:
                            // 1 => one
                            return AppLocalizer.PluralCategory.One;
                        case 2:
                        case 3:
                        case 4:
                            return AppLocalizer.PluralCategory.Few;
                    }
            }

            return AppLocalizer.PluralCategory.Many;
        }
        else if(localeTag.startsWith("es"))
            // Spanish es
            return count == 1 ? AppLocalizer.PluralCategory.One : AppLocalizer.PluralCategory.Other;
        else if(localeTag.startsWith("sk"))
            // Slovak
            switch (count) {
                // Same as Czech: exact counts 2 to 4 are Few, every other count besides 1 is
                // Other.
                case 1:
                    return AppLocalizer.PluralCategory.One;
                case 2:
                case 3:
                case 4:
                    return AppLocalizer.PluralCategory.Few;
                default:
                    return AppLocalizer.PluralCategory.Other;
            }
        else if(localeTag.startsWith("sv"))
            // Swedish
            return count == 1 ? AppLocalizer.PluralCategory.One : AppLocalizer.PluralCategory.Other;
        else if(localeTag.startsWith("th"))
            // Thai
            return (AppLocalizer.PluralCategory.Other);
        else if(localeTag.startsWith("tr"))
            // Turkish
            return (AppLocalizer.PluralCategory.Other);
        else if(localeTag.startsWith("uk"))
            // Ukrainian
        {
            int mod10 = count % 10;
            int mod100 = count % 100;

            // Same shape as the Russian branch: 1 and 101 → One, 2 and 34 → Few, 11 and 5 → Many.
            switch (mod100) {
                case 11:
                case 12:
                case 13:
                case 14:
                    // 11-14 => many
                    break;
                default:
                    switch (mod10) {
                        case 1:
                            // 1 => one
                            return AppLocalizer.PluralCategory.One;
                        case 2:
                        case 3:
                        case 4:
                            return AppLocalizer.PluralCategory.Few;
                    }
            }

            return AppLocalizer.PluralCategory.Many;
        }
        else if(localeTag.startsWith("vi"))
            // Vietnamese
            return (AppLocalizer.PluralCategory.Other);

        // Reached by any tag no prefix above matches: 1 → One, everything else → Other.
        return getDefaultPluralCategory(count);
    }

}
