/*
 * Hands out graphics layers for a Compose host view, choosing the implementation by platform level
 * and falling back to plain child views when the reflective path fails. acquire and release run
 * under one lock, and fallback layers share a single container view added to the host when first
 * needed. The constructor registers component callbacks at once if the view is already attached,
 * and it installs an attach-state listener.
 */
package unnamed;

import torravo.vyatsu.R;

import android.content.Context;
import android.os.Build;
import android.view.View;

public final class ViewLayerCache implements GraphicsLayerCache {
    /**
     * This flag is static, so one failure of the reflective layer switches every instance in the
     * process to the view fallback.
     */
    public static boolean sRenderNodeAllowed = true;
    public GraphicsLayerView graphicsLayerView;
    public final ComposeHostView view;
    public final Object lock;
    public final ComponentCallbacksImpl componentCallbacks;
    public boolean registered;

    @Override
    public final void release(GraphicsLayerRef layer) {
        synchronized (lock) {
            // A second release of the same layer does nothing, because the flag lets onRelease run
            // only once per layer.
            if (!layer.released) {
                layer.released = true;
                layer.onRelease();
            }
        }
    }

    @Override
    public final GraphicsLayerRef acquire() {
        synchronized (lock) {
            View hostView = view;
            if (Build.VERSION.SDK_INT >= 29) {
                hostView.getUniqueDrawingId();
            }
            GraphicsLayerImpl viewLayer;
            if (Build.VERSION.SDK_INT >= 29) {
                viewLayer = new RenderNodeLayer();
            } else if (sRenderNodeAllowed) {
                try {
                    viewLayer = new ReflectiveLayer(view, new NodeFactory(), new ClipFactory());
                } catch (Throwable e) {
                    sRenderNodeAllowed = false;
                    viewLayer = new ViewLayer(getOrCreateGraphicsLayerView(view));
                }
            } else {
                viewLayer = new ViewLayer(getOrCreateGraphicsLayerView(view));
            }
            return new GraphicsLayerRef(viewLayer);
        }
    }

    public final LayerContainer getOrCreateGraphicsLayerView(ComposeHostView host) {
        GraphicsLayerView existing = graphicsLayerView;
        if (existing == null) {
            Context context = host.getContext();
            GraphicsLayerView created = new GraphicsLayerView(context);
            created.setClipChildren(false);
            created.setClipToPadding(false);
            created.setTag(R.id.hide_graphics_layer_in_inspector_tag, Boolean.TRUE);
            // Index -1 appends the container after the host's existing children, and it is created
            // once and then cached in graphicsLayerView.
            host.addView(created, -1);
            graphicsLayerView = created;
            return created;
        }
        return existing;
    }

    public ViewLayerCache(ComposeHostView view) {
        this.view = view;
        this.lock = new Object();
        this.componentCallbacks = new ComponentCallbacksImpl();
        if (view.isAttachedToWindow()) {
            Context context = view.getContext();
            // The registered flag keeps the same callbacks from being registered twice.
            if (!registered) {
                context.getApplicationContext().registerComponentCallbacks(componentCallbacks);
                registered = true;
            }
        }
        view.addOnAttachStateChangeListener(new AttachStateListener(0, this));
    }
}
