/*
 * Drives the login screen under Robolectric to check the privacy panel, the country-code picker
 * with its grouped, stored and searchable list, and the order in which country names sort. Each
 * test starts from cleared shared preferences and a reset database singleton. RxJava schedulers
 * are swapped so that IO work runs at once on the subscribing thread, and computation timers fire
 * only when the test advances its TestScheduler. The helpers launch an activity through its full
 * lifecycle, advance the main looper 300 ms so posted work finishes, and tap a view with the
 * repeat-click guard reset first.
 */
package com.almetia.ecalllite

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebSettings
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.almetia.ecalllite.bean.CountryNum
import com.almetia.ecalllite.bean.CountryNumDatabase
import com.almetia.ecalllite.databinding.ItemCountrynumBinding
import com.almetia.ecalllite.module.login.CountryNumActivity
import com.almetia.ecalllite.module.login.LoginActivity
import com.almetia.ecalllite.util.CountryNumUtils
import com.almetia.ecalllite.util.CountryUtils
import com.almetia.ecalllite.util.LocalSetting
import com.almetia.ecalllite.widget.BindingViewHolder
import com.almetia.ecalllite.widget.IndexBar
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.Locale
import java.util.concurrent.TimeUnit

/** Jobs 2 and 3 on the login screen, and the rule the country list sorts by. */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    /**
     * Virtual clock behind every computation-scheduler timer; time moves only through
     * advanceTimeBy, so a delay can be checked to the millisecond without real waiting.
     */
    private val time = TestScheduler()

    @Before
    fun setUp() {
        // Fixes the default locale so string comparison and resource lookup don't vary with the
        // machine running the test.
        Locale.setDefault(Locale.US)
        // Empties the default shared-preferences store so a choice saved by one test can't leak
        // into the next.
        SPUtils.getInstance().clear()
        // a new database file per test
        ReflectionHelpers.setStaticField(CountryNumDatabase::class.java, "instance", null)
        // Trampoline runs io() work on the subscribing thread, so database loads are done before
        // the next assertion.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Debounces and other computation-scheduler timers now wait for the test to advance time.
        RxJavaPlugins.setComputationSchedulerHandler { time }
    }

    @After
    fun tearDown() {
        // Drains main-looper work left by background tasks while the test schedulers are still
        // installed, before reset() restores the defaults.
        settle()
        RxJavaPlugins.reset()
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, so its
     * views exist and can be clicked.
     */
    private fun <A : Activity> launch(cls: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Moves the paused main looper's clock on 300 ms and runs everything due by then, such as
     * short animations and posted layout passes.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun click(v: View) {
        tap(v)
        frame()
    }

    @Test
    fun privacyPanelShowsThePolicyAndSavesTheChoice() {
        // On launch the privacy panel is already showing: it loads the bundled policy page,
        // refuses mixed content and sits at y = 0.
        val login = launch(LoginActivity::class.java)
        frame()
        val panel = login.mBinding.incPrivacy
        assertEquals("file:///android_asset/web/blue_privacy.htm", shadowOf(panel.webView).lastLoadedUrl)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, panel.webView.settings.mixedContentMode)
        assertEquals(0f, panel.llPrivacy.y)

        // Agreeing ticks the checkbox, stores the choice and moves the panel down by the full
        // screen height, off screen.
        click(panel.tvPolicyAgree)
        assertTrue(login.mBinding.ivCheck.isSelected)
        assertTrue(LocalSetting.get().isAgreePolicy)
        assertEquals(ScreenUtils.getScreenHeight().toFloat(), panel.llPrivacy.y)

        // Disagreeing clears both the checkbox and the stored choice; the panel's position isn't
        // checked here.
        click(panel.tvPolicyDisagree)
        assertFalse(login.mBinding.ivCheck.isSelected)
        assertFalse(LocalSetting.get().isAgreePolicy)
    }

    @Test
    fun countryCodeIsPickedFromTheStoredGroupedList() {
        val login = launch(LoginActivity::class.java)
        // The zone code opens CountryNumActivity for a result; its request intent is kept so the
        // answer can be routed back to the login screen by hand.
        click(login.mBinding.tvZonecode)
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(CountryNumActivity::class.java.name, request.intent.component?.className)

        // Launched with the same intent, the country screen lists CountryUtils' data, and the DAO
        // check below shows it also stored those rows in the same order.
        var country = launch(CountryNumActivity::class.java, request.intent)
        val all = CountryUtils().getDatas()
        var rv = country.mBinding.rvCountrynum
        // waitFor idles the looper in 300 ms steps until the adapter holds one item per country.
        waitFor("the list", Duration.ofMillis(300)) { rv.adapter!!.itemCount == all.size }
        val dao = CountryNumDatabase.getInstance(country).countryNumDao
        assertEquals(all.map { it.num + it.countryEnglish }, dao.allCountryNum.map { it.num + it.countryEnglish })

        // Binding of each row now laid out, read after a frame so scrolling or filtering has been
        // applied.
        @Suppress("UNCHECKED_CAST")
        val shown = {
            frame()
            (0 until rv.childCount).map {
                (rv.getChildViewHolder(rv.getChildAt(it)) as BindingViewHolder<ItemCountrynumBinding>).binding
            }
        }
        // a header bar above the first row of each initial, none above the others
        val initials = all.map { it.initial }
        // A row leads its group when it is at position 0 or its initial differs from the row
        // above: if rows 3 and 4 start with A and B, row 4 needs a header decoration of positive
        // height and row 3 none.
        val rows = shown()
        assertTrue(rows.size > 5)
        rows.forEach {
            val pos = rv.getChildAdapterPosition(it.root)
            val first = pos == 0 || initials[pos] != initials[pos - 1]
            assertEquals("row $pos", first, rv.layoutManager!!.getTopDecorationHeight(it.root) > 0)
        }

        // touching the middle of the index bar jumps to the middle letter's group
        val bar = country.findViewById<IndexBar>(R.id.ib_countyrnum)!!
        val letters = initials.distinct()
        // Every event goes at the bar's horizontal centre, so only y decides the letter.
        val touch = { action: Int, y: Float ->
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.width / 2f, y, 0))
        }
        // Press near the top, then move just past the vertical middle.
        touch(MotionEvent.ACTION_DOWN, 1f)
        touch(MotionEvent.ACTION_MOVE, bar.height / 2f + 1)
        frame()
        // If the bar's slots are of equal height, with 26 letters the midpoint is the border of
        // slots 12 and 13, the extra pixel lands in slot 13, which is letters[26 / 2], and the
        // list scrolls that group's first row to the top.
        val group = initials.indexOf(letters[letters.size / 2])
        assertEquals(group, (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        touch(MotionEvent.ACTION_UP, bar.height / 2f + 1)

        // Picking that row returns code 888 with the English name under LOCATION; once the login
        // screen gets the result it shows the dialling code with a leading plus.
        rv.findViewHolderForAdapterPosition(group)!!.itemView.performClick()
        val result = shadowOf(country).resultIntent
        assertEquals(888, shadowOf(country).resultCode)
        assertEquals(all[group].countryEnglish, result.getStringExtra("LOCATION"))
        // Robolectric passes no result between activities by itself, so it is delivered here by
        // hand.
        shadowOf(login).receiveResult(request.intent, 888, result)
        assertEquals("+" + all[group].num, login.mBinding.tvZonecode.text.toString())

        // the next open reads the stored rows
        dao.delete(dao.allCountryNum.first())
        country = launch(CountryNumActivity::class.java, request.intent)
        rv = country.mBinding.rvCountrynum
        waitFor("the stored list", Duration.ofMillis(300)) { rv.adapter!!.itemCount == all.size - 1 }

        val search = country.findViewById<SearchView>(R.id.sv_search)!!
        // Checks the search debounce: after 499 ms of virtual time the list is unchanged, and the
        // filter applies only at the 500th ms.
        val typed = { text: String ->
            val before = rv.adapter!!.itemCount
            search.setQuery(text, false)
            time.advanceTimeBy(499, TimeUnit.MILLISECONDS)
            frame()
            assertEquals(before, rv.adapter!!.itemCount)
            time.advanceTimeBy(1, TimeUnit.MILLISECONDS)
            shown().map { it.tvName.text.toString() }
        }
        // A name query matches any case-insensitive substring and keeps list order.
        assertEquals(all.map { it.countryEnglish }.filter { it.contains("chin", true) }, typed("chin"))
        // Digits match the dialling code; 886 matches exactly one row here.
        assertEquals(listOf("Taiwan, China"), typed("886"))
        // An empty query brings back the whole stored list, still minus the deleted row.
        typed("")
        assertEquals(all.size - 1, rv.adapter!!.itemCount)
    }

    @Test
    fun namesSortByPinyinOrLettersAndTheRestLast() {
        // Chinese characters become their upper-case pinyin, with no spaces.
        assertEquals("ZHONGGUO", CountryNumUtils.getAbbreviation("中国"))
        // Names that start with a letter sort alphabetically first, then one that starts with a
        // digit, and the empty name comes last under the initial #.
        val list = listOf("3 Rivers", "Zambia", "", "Albania").map { CountryNum("1", it, "") }.sorted()
        assertEquals(listOf("Albania", "Zambia", "3 Rivers", ""), list.map { it.countryEnglish })
        assertEquals("#", list[3].initial)
    }
}
