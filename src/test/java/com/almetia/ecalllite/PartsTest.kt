/*
 * Checks two shared pieces under Robolectric: App's process-wide key-value store, which clear()
 * empties, and BaseDialogFragment, used through a minimal subclass that supplies only a layout and
 * an empty doTransaction.
 */
package com.almetia.ecalllite

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.almetia.ecalllite.base.BaseDialogFragment
import com.almetia.ecalllite.databinding.ItemCarPageLayoutBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The parts kept for other code: the process-wide store and dialogs sized from their layout. */
@RunWith(RobolectricTestRunner::class)
class PartsTest {

    /**
     * Smallest concrete dialog; the test expects its window to take this layout's size.
     */
    class FloorDialog : BaseDialogFragment<ItemCarPageLayoutBinding>() {
        override fun getLayoutId() = R.layout.item_car_page_layout
        override fun doTransaction() {}
    }

    @Test
    fun clearEmptiesTheStore() {
        App.saveData("building", "B1")
        assertEquals("B1", App.getData("building"))
        App.clear()
        assertNull(App.getData("building"))
    }

    @Test
    fun dialogTakesItsLayoutsSizeAndIsAddedOnce() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = FloorDialog()
        // Showing twice under the same tag must leave one fragment, so a second show doesn't stack
        // another dialog.
        repeat(2) {
            dialog.show(activity.supportFragmentManager, "floor")
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        // 66 dp in whole pixels at the current density: at density 1.5 that is 99.
        val size = (66 * activity.resources.displayMetrics.density).toInt()
        val window = dialog.dialog!!.window!!.attributes
        assertEquals(size, window.width)
        assertEquals(size, window.height)
    }
}
