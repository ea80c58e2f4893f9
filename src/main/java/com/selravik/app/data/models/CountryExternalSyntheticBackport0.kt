/*
 * Declares one empty public class with no fields or methods.
 */
package com.selravik.app.data.models

public class `Country$$ExternalSyntheticBackport0` {
}
