/*
 * Empty subclass of the support FileProvider; it inherits all of that class's behaviour.
 */
package com.obrevan.WantToken.third.chociepic.util;

import android.support.v4.content.FileProvider;

public class BGAPhotoFileProvider extends FileProvider {

}
