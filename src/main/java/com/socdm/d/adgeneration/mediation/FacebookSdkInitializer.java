/*
 * Initializes the Audience Network SDK entirely through reflection, so this code has no
 * compile-time dependency on that SDK. If the SDK is not yet initialized, it optionally turns on
 * the SDK debugger in test mode. It then builds init settings with a dynamic-proxy init listener
 * and calls initialize, falling back to the one-argument initialize if that path throws.
 * Afterwards, if ADGSettings has a child-directed value set, it applies that value through
 * setMixedAudience, or through setIsChildDirected where the former is missing.
 */
package com.socdm.d.adgeneration.mediation;

import android.content.Context;

import com.socdm.d.adgeneration.ADGSettings;
import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

class FacebookSdkInitializer {
    static void initAudienceNetwork(Context context, boolean testMode) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            // A ClassNotFoundException here skips every init step, and the outer handler at the
            // bottom only logs a warning.
            Class<?> audienceNetworkAdsClass = Class.forName("com.facebook.ads.AudienceNetworkAds");
            try {
                Boolean isInitialized = (Boolean) audienceNetworkAdsClass.getMethod("isInitialized", Context.class).invoke(null, context);
                if (!isInitialized) {
                    if (testMode) {
                        Class<?> adSettingsClass = Class.forName("com.facebook.ads.AdSettings");
                        adSettingsClass.getMethod("turnOnSDKDebugger", Context.class).invoke(null, context);
                        adSettingsClass.getMethod("setDebugBuild", boolean.class).invoke(null, true);
                    }

                    Class<?> initListenerClass = Class.forName("com.facebook.ads.AudienceNetworkAds$InitListener");
                    // The proxy implements the SDK's InitListener interface, which cannot be named
                    // directly here, and routes its calls to InitListenerHandler.
                    Object initListenerProxy = Proxy.newProxyInstance(initListenerClass.getClassLoader(), new Class[]{initListenerClass}, new InitListenerHandler(null));
                    Object settingsBuilder = audienceNetworkAdsClass.getMethod("buildInitSettings", Context.class).invoke(null, context);
                    // Each builder step is looked up on the runtime class of the object the
                    // previous step returned.
                    settingsBuilder = settingsBuilder.getClass().getMethod("withInitListener", initListenerClass).invoke(settingsBuilder, initListenerProxy);
                    settingsBuilder = settingsBuilder.getClass().getMethod("initialize").invoke(settingsBuilder);
                }
            } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                // Older SDKs lack the init-settings API; fall back to the legacy initializer
                try {
                    audienceNetworkAdsClass.getMethod("initialize", Context.class).invoke(null, context);
                } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException anotherException) {
                    // If the legacy initializer fails too, the error is only printed and execution
                    // continues to the child-directed step.
                    anotherException.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            LogUtils.w("Failed to initialize the audience network. If the version is lower than 5.3, please upgrade it.");
        }

        // Runs whether or not initialization above succeeded. Here a missing AdSettings class and
        // any reflection failure other than the one caught NoSuchMethodException propagate to the
        // caller through the throws clause.
        if (ADGSettings.isSetChildDirected()) {
            Class<?> adSettingsClass = Class.forName("com.facebook.ads.AdSettings");
            try {
                adSettingsClass.getMethod("setMixedAudience", boolean.class).invoke(null, ADGSettings.isChildDirectedEnabled());
                LogUtils.d("AdSettings.isMixedAudience = " + adSettingsClass.getMethod("isMixedAudience").invoke(null));
            } catch (NoSuchMethodException e) {
                adSettingsClass.getMethod("setIsChildDirected", boolean.class).invoke(null, ADGSettings.isChildDirectedEnabled());
                LogUtils.d("AdSettings.isChildDirected() = " + adSettingsClass.getMethod("isChildDirected").invoke(null));
            }
        }
    }

    /**
     * Logs the name of every method called on the InitListener proxy and returns null, which
     * matches void callbacks.
     */
    private static class InitListenerHandler implements InvocationHandler {
        InitListenerHandler(Object config) {
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                String methodName = method.getName();
                LogUtils.d(String.format("%s called.", methodName));
                // For onInitialized, each argument is treated as an InitResult and its message is
                // logged. getMessage is looked up on the InitResult class rather than on the
                // argument's runtime class.
                if (methodName.equals("onInitialized")) {
                    for (Object result : args) {
                        String message = (String) Class.forName("com.facebook.ads.AudienceNetworkAds$InitResult").getMethod("getMessage").invoke(result);
                        LogUtils.d(message);
                    }
                }
            } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
