/*
 * Process-wide registry of JS bridge module classes and a key-value storage adapter for hybrid web
 * views. Each registered class is later registered on every HodorWebView passed to
 * injectGlobalBridgeModules, so a module must be registered before a view is injected for that
 * view to receive it.
 */
package org.belsaria.pashanhu.hybrid;

import java.util.HashSet;
import java.util.Set;

import org.belsaria.pashanhu.hybrid.bridge.JsBridgeModule;
import org.belsaria.pashanhu.hybrid.utils.KVStorageAdapter;
import org.belsaria.pashanhu.hybrid.view.HodorWebView;

public class Hodor {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile Hodor mInstance;

    private KVStorageAdapter mKVAdapter;

    /**
     * A set, so registering the same class twice injects it once.
     */
    private Set<Class<? extends JsBridgeModule>> mBridgeModules;

    public static Hodor getInstance() {
        if (mInstance == null) {
            synchronized (Hodor.class) {
                if (mInstance == null) {
                    mInstance = new Hodor();
                }
            }
        }
        return mInstance;
    }

    private Hodor() {
        mBridgeModules = new HashSet<>();
    }

    public void setKVStorageAdapter(KVStorageAdapter adapter) {
        mKVAdapter = adapter;
    }

    public KVStorageAdapter getKVStorageAdapter() {
        return mKVAdapter;
    }

    public synchronized void registerGlobalBridgeModule(Class<? extends JsBridgeModule> module) {
        if (mBridgeModules == null) {
            mBridgeModules  = new HashSet<>();
        }
        mBridgeModules.add(module);
    }

    public void injectGlobalBridgeModules(HodorWebView webView) {
        if (mBridgeModules != null) {
            for (Class<? extends JsBridgeModule> item : mBridgeModules) {
                webView.registerBridgeModule(item);
            }
        }
    }
}
