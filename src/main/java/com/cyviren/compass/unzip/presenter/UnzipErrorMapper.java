/*
 * Translates numeric unzip error codes into values that replace a caller's @StringRes default. It
 * has separate tables for general, list and copy failures, plus two predicates that sort codes
 * into fixed groups. All methods are static and keep no state.
 */
package com.cyviren.compass.unzip.presenter;

import androidx.annotation.StringRes;

public class UnzipErrorMapper {

    /**
     * Several codes share a result through fall-through. -32 and -10 both drop to the final
     * return, which gives the same value as 31116. 31182, 31184, 31193, 31194 and 31189 all reach
     * the assignment just after the 31189 block.
     */
    public static int getUnzipErrorString(int errorCode, @StringRes int errorStringRes) {
        if (errorCode != -32) {
            if (errorCode == -29) {
                errorStringRes = 2132282858;
                return errorStringRes;
            }
            if (errorCode != -10) {
                if (errorCode != -8) {
                    if (errorCode != 31021) {
                        if (errorCode != 31075) {
                            if (errorCode != 31116) {
                                if (errorCode != 31189) {
                                    // Reached only for codes other than -32, -29, -10, -8, 31021,
                                    // 31075, 31116 and 31189.
                                    switch (errorCode) {
                                        case 31180:
                                            errorStringRes = 2132282848;
                                            return errorStringRes;
                                        case 31181:
                                        case 31186:
                                            errorStringRes = 2132282853;
                                            return errorStringRes;
                                        case 31182:
                                        case 31184:
                                            // break leaves the switch and falls to the shared
                                            // assignment below; for example, 31184 returns
                                            // 2132282857.
                                            break;
                                        case 31183:
                                            errorStringRes = 2132282855;
                                            return errorStringRes;
                                        case 31185:
                                            errorStringRes = 2132282854;
                                            return errorStringRes;
                                        default:
                                            // Codes the outer switch does not handle are tried
                                            // here. 31193 and 31194 break out to the line after
                                            // this switch.
                                            switch (errorCode) {
                                                case 31193:
                                                case 31194:
                                                    break;
                                                case 31195:
                                                    errorStringRes = 2132282849;
                                                    return errorStringRes;
                                                case 31196:
                                                    errorStringRes = 2132282883;
                                                    return errorStringRes;
                                                default:
                                                    // Unknown codes keep the caller's default string
                                                    return errorStringRes;
                                            }
                                            // Only the 31193 and 31194 breaks reach this line,
                                            // which carries them out of the outer switch to the
                                            // shared assignment.
                                            break;
                                    }
                                }
                                errorStringRes = 2132282857;
                                return errorStringRes;
                            }
                            errorStringRes = 2132282852;
                            return errorStringRes;
                        }
                        errorStringRes = 2132282853;
                        return errorStringRes;
                    }
                    errorStringRes = 2132282854;
                    return errorStringRes;
                }
                errorStringRes = 2132282850;
                return errorStringRes;
            }
        }
        // Reached directly for -32, and for -10 because its if skips its body. For example, -10
        // returns 2132282852, the same as 31116.
        errorStringRes = 2132282852;
        return errorStringRes;
    }

    /**
     * Unlike getUnzipErrorString, this always overwrites the errorStringRes argument, so an
     * unmatched code such as 0 returns 2132282869.
     */
    public static int getListErrorString(int errorCode, int errorStringRes) {
        if (errorCode == -8) {
            errorStringRes = 2132282851;
        } else if (errorCode != 31180) {
            if (errorCode == 31183) {
                errorStringRes = 2132282873;
            } else if (errorCode == 31189) {
                errorStringRes = 2132282849;
            } else {
                errorStringRes = 2132282869;
            }
        } else {
            errorStringRes = 2132282881;
        }

        return errorStringRes;
    }

    /**
     * Same shape as getListErrorString but with copy values. Any code other than -8, 31180, 31183
     * or 31189 returns 2132282862.
     */
    public static int getCopyErrorString(int errorCode, int errorStringRes) {
        if (errorCode == -8) {
            errorStringRes = 2132282850;
        } else if (errorCode != 31180) {
            if (errorCode == 31183) {
                errorStringRes = 2132282855;
            } else if (errorCode == 31189) {
                errorStringRes = 2132282857;
            } else {
                errorStringRes = 2132282862;
            }
        } else {
            errorStringRes = 2132282848;
        }

        return errorStringRes;
    }

    /**
     * -32, -29, -10 and 31116, which are exactly the codes getUnzipErrorString maps to 2132282858
     * or 2132282852.
     */
    public static boolean isRecoverableError(int errorCode) {
        return errorCode == 31116 || errorCode == -29 || errorCode == -32 || errorCode == -10;
    }

    /**
     * -8, 31183 and 31189. No code belongs to both this group and isRecoverableError.
     */
    public static boolean isFatalError(int errorCode) {
        return errorCode == -8 || errorCode == 31183 || errorCode == 31189;
    }
}
