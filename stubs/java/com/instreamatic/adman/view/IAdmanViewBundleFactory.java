// Stand-in for the Instreamatic Adman SDK, which no package registry serves: supplies the views of
// a voice ad.
package com.instreamatic.adman.view;

public interface IAdmanViewBundleFactory {
}
