/*
 * Delegates Glide's setup to a single MainGlideModule instance and supplies the request manager
 * factory. Glide calls applyOptions before registerComponents, and both are passed straight
 * through, so any change to configuration belongs in MainGlideModule.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.meldalia.imt.imageloader.MainGlideModule;

import java.util.Collections;
import java.util.Set;

import app.share.ImageRequestManager;

/**
 * The registration that Glide's annotation processor writes for an app's AppGlideModule: Glide
 * finds this class by name, applies MainGlideModule's options and components, and builds every
 * RequestManager as an ImageRequestManager.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Created once with this registration, so applyOptions, registerComponents and
     * isManifestParsingEnabled all reach the same module instance.
     */
    private final MainGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl() {
        appGlideModule = new MainGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set, so no other module class is excluded.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle,
                                        RequestManagerTreeNode treeNode, Context context) {
                // Each request manager Glide creates, one per lifecycle it tracks, is this app's
                // subclass.
                return new ImageRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
