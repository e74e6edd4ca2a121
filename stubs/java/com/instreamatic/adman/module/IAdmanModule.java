// Stand-in for the Instreamatic Adman SDK, which no package registry serves: the common type of the
// modules (views, voice) bound to an Adman instance.
package com.instreamatic.adman.module;

public interface IAdmanModule {
}
