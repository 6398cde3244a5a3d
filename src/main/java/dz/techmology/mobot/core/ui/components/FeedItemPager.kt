package dz.techmology.mobot.core.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * Carousel horizontal générique pour afficher une liste de [FeedItem].
 * Chaque tuile arrondie mesure 290 × 177 dp.
 * Le clic sur une tuile est transmis via [onItemClick].
 *
 * Le contentPadding est contextuel :
 * - Première page → marge au départ
 * - Dernière page → marge à la fin
 * - Page intermédiaire → centré
 */
@Composable
fun FeedItemPager(
    items: List<FeedItem>,
    onItemClick: (FeedItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // The lambda is re-read on recomposition, so a shorter list updates pageCount before
    // items[page] is indexed.
    val pagerState = rememberPagerState(pageCount = { items.size })

    HorizontalPager(
        state = pagerState,
        modifier = modifier,
        contentPadding = when (pagerState.currentPage) {
            // First page checked before last: with a single item, page 0 gets start padding 16 and
            // end 52.
            0 -> PaddingValues(start = 16.dp, end = 52.dp)
            // pageCount - 1 is -1 for an empty list, which currentPage never equals, so the else
            // branch applies.
            pagerState.pageCount - 1 -> PaddingValues(start = 52.dp, end = 16.dp)
            else -> PaddingValues(horizontal = 35.dp)
        },
        pageSpacing = 16.dp
    ) { page ->
        val item = items[page]
        // Fixed size 290 × 177 dp; with 35 dp padding each side plus 16 dp spacing, neighbouring
        // tiles peek in on wide screens.
        Card(
            modifier = Modifier
                .size(width = 290.dp, height = 177.dp)
                .clickable { onItemClick(item) },
            shape = RoundedCornerShape(16.dp),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 2.dp
            )
        ) {
            // Crop fills the tile and cuts off image edges whose aspect ratio differs from
            // 290:177.
            AsyncImage(
                model = item.imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
}
