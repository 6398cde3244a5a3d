/*
 * Renders FeedItemPager with two items on a fixed 360x720 dp screen. It checks that the first
 * clickable node is displayed and that tapping it passes the first item to onItemClick. The two
 * rules run in order: the order-0 rule registers ComponentActivity with the shadow package manager
 * before the order-1 compose rule launches it.
 */
package dz.techmology.mobot.core.ui.components

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w360dp-h720dp")
class FeedItemPagerTest {
    /** createComposeRule launches ui-test-manifest's ComponentActivity, which the build's manifest does not merge in. */
    @get:Rule(order = 0)
    val hostActivity = object : ExternalResource() {
        override fun before() {
            val app = RuntimeEnvironment.getApplication()
            // addActivityIfNotPresent leaves an existing entry as it is, so the rule adds the
            // activity only when nothing has declared it.
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }
    }

    @get:Rule(order = 1)
    val composeRule = createComposeRule()

    @Test
    fun showsItsItemsAndHandsATappedOneToOnItemClick() {
        val items = listOf(
            FeedItem("1", "file:///none/one.png", "https://example.com/1"),
            FeedItem("2", "file:///none/two.png", "https://example.com/2"),
        )
        var clicked: FeedItem? = null
        composeRule.setContent { FeedItemPager(items = items, onItemClick = { clicked = it }) }

        // The first node with a click action is taken as the first item's tile; the assertion
        // after the click ties it to items[0].
        val firstTile = composeRule.onAllNodes(hasClickAction()).onFirst()
        firstTile.assertIsDisplayed()
        firstTile.performClick()
        assertEquals(items[0], clicked)
    }
}
