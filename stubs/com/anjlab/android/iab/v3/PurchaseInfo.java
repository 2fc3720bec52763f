// Stand-in for the in-app billing library, which is not rebuilt here: the record of an owned product.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
}
