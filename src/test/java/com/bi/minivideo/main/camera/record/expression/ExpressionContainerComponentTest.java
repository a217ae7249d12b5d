/*
 * Shows ExpressionContainerComponent as a dialog in a bare AppCompatActivity, with a StubServer
 * started once for the class. The test waits for the pager to fill with tabs from the server and
 * lays out the dialog window so the first page's list creates its cells. It then taps the first
 * cell and checks the EFFECT expression now held by the IExpressionCore service. That service is
 * shared through Axis, so tearDown resets it after every test.
 */
package com.bi.minivideo.main.camera.record.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.expression.ExpressionInfo;
import com.bi.minivideo.main.expression.IExpressionCore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.athena.core.axis.Axis;

/** The expression panel: its kinds come from the server as tabs, and a tapped expression is put in use. */
@RunWith(RobolectricTestRunner.class)
public class ExpressionContainerComponentTest {

    @BeforeClass
    public static void startServer() {
        server.StubServer.start();
    }

    @After
    public void tearDown() {
        // Clears the service's chosen expression so the next test starts without one.
        Axis.INSTANCE.getService(IExpressionCore.class).reset();
    }

    /**
     * Exact 720x600 specs give the dialog a real size, so pages and lists lay out children.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 600);
    }

    /**
     * A depth-first search in child order that returns the first RecyclerView found, the view
     * itself included, or null when the tree holds none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsTheKindsAndPicksAnExpression() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ExpressionContainerComponent panel = new ExpressionContainerComponent();
        panel.show(host.getSupportFragmentManager(), "expression");
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = panel.getView().findViewById(R.id.pager);
        // Polls up to 1000 rounds of 20 ms until the adapter holds at least two tabs.
        for (int i = 0; i < 1000 && pager.getAdapter().getCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Funny", pager.getAdapter().getPageTitle(0));

        // The first layout lets the pager populate its pages, the idle runs what that posts, and
        // the second layout sizes the lists those pages added, so the list has a child at position
        // 0.
        layout(panel.getDialog().getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        layout(panel.getDialog().getWindow().getDecorView());
        RecyclerView expressions = findList(pager);
        assertNotNull(expressions);
        // The first list found must hold two expressions.
        assertEquals(2, expressions.getAdapter().getItemCount());
        expressions.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ExpressionInfo inUse = Axis.INSTANCE.getService(IExpressionCore.class).getCurrentExpression(GroupExpandJson.ExpressionType.EFFECT);
        assertNotNull(inUse);
        assertEquals("710101", inUse.mImgId);
    }
}
