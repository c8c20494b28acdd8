/*
 * Subclasses FileProvider without changing any of its behaviour.
 */
package com.bravitor.account.activity;

import android.support.v4.content.FileProvider;

public class YdFileProvider extends FileProvider{
    public YdFileProvider() {
    }
}
