/* Billing stand-in for the in-app billing helper's Purchase: a bought product, only passed through by
 * the callers (this stand-in never reports one). */
package com.google.android.spotlightstories.spotlightbilling.util;

public class Purchase {
}
