package dz.techmology.mobot.core.ui.components

/**
 * Item générique affichable dans le carousel, sous forme de tuile cliquable.
 *
 * @param id    Identifiant unique de l'item
 * @param imageUrl URL de l'image à afficher
 * @param link  Lien associé à l'item
 */
data class FeedItem(
    val id: String,
    val imageUrl: String,
    val link: String,
)
