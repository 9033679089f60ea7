/*
 * Declares a public class with no fields or methods.
 */
package com.cyvalor.mdn;

public class DownloadLogGenerate {
}
