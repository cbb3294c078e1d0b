/*
 * Translates fixed English interface strings and Turkish-language status messages into French.
 * text looks up its en argument as an exact, case-sensitive key in one large string switch and
 * returns the French wording, or en itself when no case matches. The tr argument is read only for
 * five English keys that have two possible French meanings, and it picks between them. network
 * first tries whole-message matches, then prefix and suffix patterns that carry a player name or a
 * number, and returns the message unchanged when nothing fits. Both methods are static and keep no
 * state, so they need no setup and no call order.
 */
package com.syvatro.newphone.client.settings;

/**
 * Utility holder with only static lookups. The private constructor stops instances from being
 * made, and the package-private class and methods mean only code in the settings package can call
 * them.
 */
final class PhoneFrenchTranslations {
    private PhoneFrenchTranslations() {}

    /**
     * Returns the French text for an English key. A null tr or en is first turned into an empty
     * string, so the method never throws on null and never returns null. The switch then compares
     * en against each case label. A hit yields the French literal, and a miss reaches the default
     * arm and returns en unchanged, so an untranslated string stays readable in English. For
     * example, text(null, "Group") returns "Groupe", and text(null, "Unheard label") returns
     * "Unheard label".
     */
    static String text(String tr, String en) {
        // tr is only compared in the Home, Back, Call, Post and Saved arms. Replacing null with an
        // empty string makes those comparisons fail quietly, so the default French word for each
        // of those keys is chosen.
        String safeTr = tr == null ? "" : tr;
        String safeEn = en == null ? "" : en;
        // A switch on a String hashes the key and then checks equals, so lookup cost barely grows
        // with the number of cases. The match is exact: case, spacing, punctuation and the exact
        // Unicode characters all count. Java rejects duplicate case labels at compile time, so
        // each English key can have only one French value. Adding a key that already exists
        // anywhere below fails the build instead of silently overriding it.
        return switch (safeEn) {
            // Money-transfer summary labels. Only the words are translated here; any amount or
            // currency shown beside them is not produced or formatted by this method.
            case "Transfer fee" -> "Frais de transfert";
            case "Total debit" -> "Total débité";
            case "Online recipient required" -> "Le destinataire doit être connecté";
            case "Group" -> "Groupe";
            case "Access" -> "Accès";
            // Whole sentences are matched as a single key. If the English wording at the source
            // changes by even one character or the final period, the case stops matching and the
            // English text is shown instead of the French.
            case "Only eligible contacts can join the group. Check blocked players." -> "Seuls les contacts autorisés peuvent rejoindre le groupe. Vérifiez les joueurs bloqués.";
            case "Only the group admin can do this." -> "Seul l’administrateur du groupe peut le faire.";
            case "Cannot add this player. Check your contacts and blocked players." -> "Impossible d’ajouter ce joueur. Vérifiez vos contacts et blocages.";
            // The key contains an en dash between 1 and 40, so a version typed with a plain hyphen
            // would not match. The numbers are literal text, and this method enforces no
            // name-length rule.
            case "Group name must be 1–40 characters." -> "Le nom du groupe doit contenir 1 à 40 caractères.";
            case "Could not complete the group action." -> "Impossible de terminer l’action du groupe.";
            case "Post updated." -> "Publication mise à jour.";
            case "Could not share the Lumi post." -> "Impossible de partager la publication Lumi.";
            case "Could not read the photo data." -> "Lecture des données de la photo impossible.";
            // The French keeps the literal 50 and rewrites the menu path as "Réglages > Mes
            // publications". This matches the separate translations of "Settings" and "My posts"
            // further down, so if either of those changes, this sentence should change with it to
            // stay consistent.
            case "Profile full (50 posts). Delete a post or archive it in Settings > My posts." -> "Profil plein (50 publications). Supprimez-en une ou archivez-la dans Réglages > Mes publications.";
            case "NOTIFICATIONS" -> "NOTIFICATIONS";
            // Two spaces follow the symbol in this key. The similar key near the profile entries
            // has one space, and both map to the same one-space French text. Each spacing variant
            // needs its own case because the match is exact.
            case "▣  Joined " -> "▣ Inscrit en ";
            case " BLOCKS  •  " -> " BLOCS  •  ";
            case "CONTACTS" -> "CONTACTS";
            // Fragment keys keep their leading or trailing spaces in the French value. Text placed
            // on the other side of the fragment therefore stays separated from it after
            // translation.
            case " selected" -> " Sélectionné";
            case "Choose photo" -> "Choisir une photo";
            case "ONLINE" -> "EN LIGNE";
            case "For You" -> "Pour vous";
            case "Message\u00e2\u20ac\u00a6" -> "Message…";
            // The trailing space of the key is kept after the colon, so any value appended after
            // this label stays spaced.
            case "Selected: " -> "Sélectionné: ";
            case "Write a message\u00e2\u20ac\u00a6" -> "Écrivez un message…";
            case "No photos yet" -> "Aucune photo pour le moment";
            // Brand and mod names such as Lightman's Currency stay untranslated inside the French
            // text. A second key later differs only by the missing final period, and it needs its
            // own case because the period is part of the match.
            case "Lightman's Currency is unavailable." -> "Lightman's Currency est indisponible.";
            case "PHOTOS" -> "PHOTOS";
            case "Confirm?" -> "Confirmer?";
            case "♡ Save" -> "♡ Enregistrer";
            case "Send  ↵" -> "Envoyer  ↵";
            case "Available: " -> "Disponible: ";
            // The key uses an em dash and ends in a colon and a space. The French adds the usual
            // space before the colon. Most French values below already carry that spacing before
            // ":", "?" and "!", so the caller does not need to insert it.
            case "Calendar reminder — Minecraft day: " -> "Rappel — jour Minecraft : ";
            // From here to the receipt labels, the keys cover voice messages and the delivery
            // lifecycle of a sent message. Each error sentence is a separate key, so two errors
            // that differ only in their ending need separate translations.
            case "Voice message" -> "Message vocal";
            case "Sending was interrupted. Tap to retry." -> "Envoi interrompu. Touchez pour réessayer.";
            case "Could not read pending messages; files were preserved." -> "Lecture des messages en attente impossible ; fichiers conservés.";
            case "Connection is not ready. Try again." -> "Connexion indisponible. Réessayez.";
            case "Could not save locally. Check free space and retry." -> "Enregistrement local impossible. Vérifiez l’espace libre et réessayez.";
            case "Save queue is busy. Try again." -> "File d’enregistrement occupée. Réessayez.";
            case "Could not read the locally saved recording." -> "Lecture de l’enregistrement local impossible.";
            case "Processing queue is busy. Try again." -> "File de traitement occupée. Réessayez.";
            case "You are no longer a member of this group." -> "Vous ne faites plus partie de ce groupe.";
            // This key and the next one share the ending about the saved recording, but they
            // differ at the start, so each has its own case and its own French sentence.
            case "Sending was interrupted. Your recording is saved; retry." -> "Envoi interrompu. Enregistrement conservé ; réessayez.";
            case "No server acknowledgement. Your recording is saved; retry." -> "Aucune confirmation du serveur. Enregistrement conservé ; réessayez.";
            // The key ends in the single ellipsis character. The later "Saving..." key, written
            // with three periods, also maps to "Enregistrement…", so both spellings of the English
            // key give the same French result.
            case "Saving…" -> "Enregistrement…";
            case "Queued…" -> "En attente…";
            case "Sending…" -> "Envoi…";
            case "Failed · tap to retry" -> "Échec · touchez pour réessayer";
            // The "everyone" variants and the plain "Read" and "Delivered" keys are separate
            // entries. A caller that picks between them gets different French wording, "Lu par
            // tous" versus "Lu".
            case "Read by everyone" -> "Lu par tous";
            case "Delivered to everyone" -> "Remis à tous";
            case "Read" -> "Lu";
            case "Delivered" -> "Remis";
            case "Sent to server" -> "Envoyé au serveur";
            case "You have 50 active posts. Archive a post to make room." -> "Vous avez 50 publications actives. Archivez-en une pour libérer de la place.";
            // The letter X is copied into the French unchanged. The same happens in other keys
            // that contain X, such as "Search X" and "X: OPEN FULL MAP".
            case "Press X to open" -> "Appuyez sur X pour ouvrir";
            case "Airplane" -> "Mode avion";
            case "New notification" -> "Nouvelle notification";
            case "Locked" -> "Verrouillé";
            case "Unlock to continue." -> "Déverrouillez pour continuer.";
            case "QUICK SWITCH" -> "ACCÈS RAPIDE";
            case "Your notifications appear here." -> "Vos notifications apparaissent ici.";
            // Key names in capitals are translated as well, so "SPACE" becomes "ESPACE". The same
            // holds in the unlock sentence near the end of the switch.
            case "Swipe up or press SPACE" -> "Glissez vers le haut ou appuyez sur ESPACE";
            case "Unlock  ↑" -> "Déverrouiller  ↑";
            case "Admin Panel" -> "Administration";
            // Trends and discovery labels. " people talking" is a fragment with a leading space,
            // and the French fragment " personnes en parlent" keeps that space so a number written
            // before it stays separated.
            case "Trends for you" -> "Tendances pour vous";
            case "Trends appear as people post hashtags." -> "Les tendances apparaissent avec les hashtags publiés.";
            case " people talking" -> " personnes en parlent";
            case "Who to follow" -> "Qui suivre";
            case "Search results" -> "Résultats de recherche";
            case "No players found" -> "Aucun joueur trouvé";
            case "Popular posts" -> "Publications populaires";
            case "All" -> "Tous";
            // The lookup has no count parameter, so each key has one fixed French form. " new"
            // always becomes the masculine plural " nouveaux", even next to a count of one. Other
            // entries, such as " unread" giving " non lu(s)", cover both numbers with a
            // parenthesised plural instead.
            case " new" -> " nouveaux";
            case "Your X activity will appear here." -> "Votre activité X apparaîtra ici.";
            case "No posts in your following feed yet" -> "Aucune publication de vos abonnements";
            // Upper-case keys have upper-case French values. Keys that differ only in case, such
            // as "PHOTOS" and "Photos" or "ONLINE" and "Online", are distinct entries, and both
            // must be present to be translated.
            case "POLICE GPS" -> "GPS POLICE";
            case "AMBULANCE GPS" -> "GPS AMBULANCE";
            case "GPS NAVIGATION" -> "NAVIGATION GPS";
            case "LIVE UNIT ROUTE" -> "ITINÉRAIRE DE L’UNITÉ EN DIRECT";
            case "X: OPEN FULL MAP" -> "X : OUVRIR LA CARTE COMPLÈTE";
            case "Trade request" -> "Demande d’échange";
            case "Minecraft time" -> "Heure Minecraft";
            case "Real time" -> "Heure réelle";
            case "My Photo" -> "Ma photo";
            case "Separate" -> "Séparé";
            // Microphone, playback and download errors, each matched as a whole sentence. The
            // French versions keep the call to action (retry, tap again, wait) that ends each
            // English key.
            case "Could not open microphone or recording was interrupted." -> "Microphone indisponible ou enregistrement interrompu.";
            case "Recording too short. Hold a little longer." -> "Enregistrement trop court. Maintenez un peu plus longtemps.";
            case "Could not play audio. Check your audio device and tap again." -> "Lecture impossible. Vérifiez votre périphérique audio et touchez à nouveau.";
            case "Could not decode the recording. Tap again." -> "Décodage de l’enregistrement impossible. Touchez à nouveau.";
            case "Download failed. Tap again." -> "Échec du téléchargement. Touchez à nouveau.";
            case "Voice upload was interrupted. Your recording is saved; retry." -> "Envoi vocal interrompu. Enregistrement conservé ; réessayez.";
            case "Voice download timed out. Tap again." -> "Délai du téléchargement vocal dépassé. Touchez à nouveau.";
            case "Audio device is not responding. Try again." -> "Le périphérique audio ne répond pas. Réessayez.";
            case "Microphone is not responding. Try again." -> "Le microphone ne répond pas. Réessayez.";
            case "Audio device is busy. Wait a moment and retry." -> "Le périphérique audio est occupé. Patientez et réessayez.";
            case "No new activity" -> "Aucune nouvelle activité";
            case "Unmute" -> "Activer le son";
            case "Mute" -> "Couper le son";
            case "Tap to retry" -> "Touchez pour réessayer";
            // From here the keys cover creating and managing group conversations. The member-count
            // fragments " members" and " members · group info" keep their leading space so a
            // number placed before them stays separated.
            case "New group" -> "Nouveau groupe";
            case "Group info" -> "Infos du groupe";
            case "Create" -> "Créer";
            case "You are no longer a member" -> "Vous n’êtes plus membre";
            case "A name. A shared conversation." -> "Un nom. Une conversation partagée.";
            case "Change photo" -> "Changer la photo";
            case " members" -> " membres";
            case "Group name" -> "Nom du groupe";
            case "ADD MEMBER" -> "AJOUTER UN MEMBRE";
            case "MEMBERS" -> "MEMBRES";
            case "No contacts to add" -> "Aucun contact à ajouter";
            case "Add contacts in Messages > Requests." -> "Ajoutez des contacts dans Messages > Demandes.";
            case "Admin" -> "Administrateur";
            case "You · Admin" -> "Vous · Administrateur";
            case "Only selected contacts will be added." -> "Seuls les contacts sélectionnés seront ajoutés.";
            case "Leave group" -> "Quitter le groupe";
            case "Creating…" -> "Création…";
            // Confirmation questions get the French space before the question mark in the value
            // itself, as in "Quitter ce groupe ?".
            case "Leave this group?" -> "Quitter ce groupe ?";
            case "Remove this member?" -> "Retirer ce membre ?";
            case "Access to group history will end." -> "L’accès à l’historique du groupe prendra fin.";
            case "The next member becomes admin." -> "Le membre suivant devient administrateur.";
            case "Yes, continue" -> "Oui, continuer";
            case "Enter a valid group name." -> "Saisissez un nom de groupe valide.";
            case "Select at least one contact." -> "Sélectionnez au moins un contact.";
            case "This group is unavailable" -> "Ce groupe est indisponible";
            case " members · group info" -> " membres · infos du groupe";
            case "Your conversation starts here" -> "Votre conversation commence ici";
            case "Say hello to your group." -> "Dites bonjour à votre groupe.";
            case "Loading photo…" -> "Chargement de la photo…";
            case " photos · scroll" -> " photos · faire défiler";
            case "Add a caption (optional)" -> "Ajouter une légende (facultatif)";
            case "Set group photo" -> "Définir la photo du groupe";
            case "Could not prepare photo." -> "Préparation de la photo impossible.";
            // Post archive labels. The literal 50 in the limit sentence is only text, and no limit
            // is checked here.
            case "My posts" -> "Mes publications";
            case "50 active posts per app. Archives are private." -> "50 publications actives par appli. Les archives sont privées.";
            case "Archive" -> "Archiver";
            case "Restore" -> "Restaurer";
            // Voice-note recorder states. Both "Touch and hold to record" and "Hold to record" map
            // to "Maintenez pour enregistrer", so the two English variants show the same French
            // text.
            case "Voice note" -> "Note vocale";
            case "RECORDING" -> "ENREGISTREMENT";
            case "PREPARING" -> "PRÉPARATION";
            case "VOICE NOTE" -> "NOTE VOCALE";
            case "READY TO RECORD" -> "PRÊT À ENREGISTRER";
            case "Release to finish" -> "Relâchez pour terminer";
            case "Preparing your voice note" -> "Préparation de votre note vocale";
            case "Listen before sending" -> "Écoutez avant d’envoyer";
            case "Touch and hold to record" -> "Maintenez pour enregistrer";
            case "Hold to record" -> "Maintenez pour enregistrer";
            case "Stop" -> "Arrêter";
            case "Listen" -> "Écouter";
            // Moderation panel labels. The two search-hint keys differ only by "by", and each
            // needs its own case. UUID and OP stay untranslated inside the French values.
            case "Search players" -> "Rechercher des joueurs";
            case "Search name or UUID" -> "Rechercher un nom ou UUID";
            case "Access denied" -> "Accès refusé";
            case "Manage your community" -> "Gérez votre communauté";
            case "PLAYERS" -> "JOUEURS";
            case "RESTRICTED" -> "RESTREINTS";
            case "Find" -> "Rechercher";
            case "Updating…" -> "Mise à jour…";
            case "Select to manage" -> "Sélectionnez pour gérer";
            case "Loading players" -> "Chargement des joueurs";
            case "Search by name or UUID" -> "Rechercher par nom ou UUID";
            case "Player management" -> "Gestion des joueurs";
            case "APP ACCESS" -> "ACCÈS AUX APPLIS";
            case "Banned" -> "Banni";
            case "Allowed" -> "Autorisé";
            case "Unban" -> "Débannir";
            case "Protected" -> "Protégé";
            case "Ban" -> "Bannir";
            case "Panel access" -> "Accès au panneau";
            case "OP is managed by the server" -> "Le serveur gère les OP";
            case "Moderator · manages app bans" -> "Modérateur · gère les bannissements";
            case "Player · no panel access" -> "Joueur · sans accès au panneau";
            case "Remove moderator" -> "Retirer le modérateur";
            case "Appoint moderator" -> "Nommer un modérateur";
            // The English role names "Moderator", "Admin" and "Player" each have separate entries
            // below, so the same French words are repeated here inside full sentences rather than
            // built from those pieces.
            case "Only OP can change assignments" -> "Seuls les OP peuvent modifier les rôles";
            case "Back to players" -> "Retour aux joueurs";
            case "Waiting for the server…" -> "Attente du serveur…";
            case "Changes saved" -> "Modifications enregistrées";
            case "Details changed. Review and try again." -> "Les détails ont changé. Vérifiez et réessayez.";
            case "Denied. Check your permissions." -> "Refusé. Vérifiez vos permissions.";
            case "Player not found. Refresh the list." -> "Joueur introuvable. Actualisez la liste.";
            case "No response. Refresh to check the result." -> "Aucune réponse. Actualisez pour vérifier le résultat.";
            case "Permissions synced with the server" -> "Permissions synchronisées avec le serveur";
            case "Unable to complete. Try again." -> "Impossible de terminer. Réessayez.";
            case "Apply this change to this player?" -> "Appliquer ce changement à ce joueur ?";
            case "Apply" -> "Appliquer";
            case "Moderator" -> "Modérateur";
            case "Checking access" -> "Vérification de l’accès";
            // The French value is longer than the key and names the app as the thing the user is
            // banned from. Only the value changes; the key stays the exact English phrase.
            case "You are banned" -> "Vous êtes banni de cette appli";
            case "Talk to an admin." -> "Contactez un administrateur.";
            case "Back to home" -> "Retour à l’accueil";
            // The following-feed empty state appears here as a heading and a hint. A similar but
            // different sentence near the top of the X section has its own key and its own French.
            case "Your following feed is empty" -> "Votre fil d’abonnements est vide";
            case "Posts from people you follow appear here" -> "Les publications de vos abonnements apparaissent ici";
            case "You won" -> "Vous avez gagné";
            case "Hold to ear" -> "Porter à l’oreille";
            case "Search apps" -> "Rechercher des applis";
            case "Clear Night" -> "Nuit dégagée";
            case "Change PIN" -> "Changer le PIN";
            case "Add contact" -> "Ajouter un contact";
            case "Search conversations" -> "Rechercher des conversations";
            case "Phone Model" -> "Modèle de téléphone";
            case "Your phone. A new look." -> "Votre téléphone. Un nouveau style.";
            // Music-import labels and file-check errors. "50 MB" becomes "50 Mo", using the French
            // unit abbreviation, while "7 minutes" is written the same in both languages. These
            // numbers are text only, and no file size or length is checked here.
            case "Add Music" -> "Ajouter de la musique";
            case "Add your own music" -> "Ajoutez votre musique";
            case "Choose an audio file from your device" -> "Choisissez un fichier audio sur votre appareil";
            case "File requirements" -> "Exigences du fichier";
            case "Supported types" -> "Formats pris en charge";
            case "Maximum file size" -> "Taille maximale";
            case "Maximum duration" -> "Durée maximale";
            case "7 minutes" -> "7 minutes";
            case "Audio channels" -> "Canaux audio";
            case "Mono or stereo" -> "Mono ou stéréo";
            case "Choose music from files" -> "Choisir un fichier musical";
            case "The selected file stays on this device" -> "Le fichier choisi reste sur cet appareil";
            case "Choose a music file" -> "Choisir un fichier musical";
            case "Could not open the file picker" -> "Impossible d’ouvrir le sélecteur de fichiers";
            case "The file could not be read" -> "Lecture du fichier impossible";
            case "Track added" -> "Morceau ajouté";
            case "Could not add the track" -> "Impossible d’ajouter le morceau";
            case "Only OGG and WAV are supported" -> "Seuls OGG et WAV sont pris en charge";
            case "The file is larger than 50 MB" -> "Le fichier dépasse 50 Mo";
            case "The audio is too long to process" -> "L’audio est trop long à traiter";
            case "The audio file is invalid or unsupported" -> "Fichier audio invalide ou non pris en charge";
            case "The track could not be copied to the library" -> "Impossible de copier le morceau dans la bibliothèque";
            // The " favorites" fragment keeps its leading space. "Favorites" and "Favorites only"
            // are separate keys with separate French text.
            case "Favorites" -> "Favoris";
            case "Songs" -> "Morceaux";
            case "Songs you like" -> "Vos morceaux préférés";
            case " favorites" -> " favoris";
            case "No favorites yet" -> "Aucun favori pour le moment";
            case "Songs you heart will appear here" -> "Les morceaux marqués d’un cœur apparaissent ici";
            // These passcode keys translate "Passcode" as "PIN", while the setup keys further down
            // translate it as "code". Anyone changing the wording should search both groups.
            case "New Passcode" -> "Nouveau PIN";
            case "Passcode Changed" -> "PIN modifié";
            case "Choose a new 4-digit PIN" -> "Choisissez un nouveau PIN à 4 chiffres";
            case "Contacts and messages were kept" -> "Contacts et messages conservés";
            case "Minecraft account and device preferences" -> "Compte Minecraft et préférences de l’appareil";
            case "MPhone account" -> "Compte MPhone";
            case "No matching settings" -> "Aucun réglage correspondant";
            case "Lock" -> "Verrouillage";
            case "Both" -> "Les deux";
            case "Built-in" -> "Intégrés";
            case "My Photos" -> "Mes photos";
            case "Applied" -> "Appliqué";
            // YouTube and MCEF names are kept as they are inside the French text. Only the
            // surrounding wording is translated.
            case "YouTube browser could not start" -> "Impossible de démarrer le navigateur YouTube";
            case "Preparing YouTube..." -> "Préparation de YouTube...";
            case "MCEF is required for YouTube" -> "YouTube nécessite MCEF";
            case "MCEF is completely optional." -> "MCEF est entièrement facultatif.";
            case "All other phone features keep working without it." -> "Toutes les autres fonctions du téléphone restent disponibles sans MCEF.";
            // Marketplace category and status labels. The French for Cars, Houses and Items
            // ("Véhicules", "Maisons", "Objets"), together with "Other" giving "Autre", matches
            // the list in the category error sentence below. Renaming a category means updating
            // both places.
            case "Market" -> "Marché";
            case "My listings" -> "Mes annonces";
            case "↔ Trade" -> "↔ Échange";
            case "Cars" -> "Véhicules";
            case "Houses" -> "Maisons";
            case "Items" -> "Objets";
            case "Active" -> "Actif";
            case "Sold" -> "Vendu";
            case "Expired" -> "Expiré";
            case "Unavailable" -> "Indisponible";
            case "Review" -> "En cours de vérification";
            // Prefix key ending in a colon and a space. The French value ends in " : " so any
            // listing title appended after it keeps the French spacing.
            case "Hi, I'm interested in your Marketplace listing: " -> "Bonjour, votre annonce Marketplace m’intéresse : ";
            case "Listing published" -> "Annonce publiée";
            case "Listing updated" -> "Annonce mise à jour";
            case "Listing removed" -> "Annonce supprimée";
            // Purchase outcome messages. Each one is matched whole, so the caller must pass the
            // exact English sentence, including its final period, for the French to appear.
            case "Purchase successful. Receipt saved." -> "Achat réussi. Reçu enregistré.";
            case "Insufficient Funds" -> "Fonds insuffisants";
            case "Listing changed. Review the new details." -> "L’annonce a changé. Vérifiez les nouveaux détails.";
            case "You cannot buy your own listing." -> "Vous ne pouvez pas acheter votre propre annonce.";
            case "This listing is no longer available." -> "Cette annonce n’est plus disponible.";
            case "Contact the seller to arrange this sale." -> "Contactez le vendeur pour organiser la vente.";
            case "Payment needs server review. Do not pay again." -> "Le paiement doit être vérifié par le serveur. Ne payez pas à nouveau.";
            case "Could not save. Check Purchases before retrying." -> "Enregistrement impossible. Vérifiez vos achats avant de réessayer.";
            // Form-validation errors. Limits such as 64 characters appear only as literal text in
            // both languages, and nothing here checks them.
            case "Enter a title (up to 64 characters)." -> "Saisissez un titre de 64 caractères maximum.";
            case "Description or location is too long." -> "Description ou lieu trop long.";
            case "Enter a valid non-negative whole amount." -> "Saisissez un montant entier positif ou nul.";
            case "Select an available Bank currency." -> "Choisissez une devise bancaire disponible.";
            case "Check your category and minimum/maximum price." -> "Vérifiez la catégorie et les prix minimum et maximum.";
            case "Choose Cars, Houses, Items or Others." -> "Choisissez Véhicules, Maisons, Objets ou Autres.";
            case "Remove formatting/control characters from the text." -> "Retirez les caractères de mise en forme et de contrôle.";
            // The English thousands separator in "1,000" becomes a space in French, giving "1
            // 000". The "(50)" in the next-but-one key stays as it is.
            case "Favorite limit reached (1,000). Remove a saved listing." -> "Limite de favoris atteinte (1 000). Retirez une annonce enregistrée.";
            case "Photo unavailable or photo limit reached." -> "Photo indisponible ou limite de photos atteinte.";
            case "Active listing limit reached (50)." -> "Limite d’annonces actives atteinte (50).";
            case "Messaging this seller is blocked." -> "Les messages à ce vendeur sont bloqués.";
            case "You cannot change this listing." -> "Vous ne pouvez pas modifier cette annonce.";
            case "Please wait a moment and try again." -> "Patientez un instant et réessayez.";
            case "Bank account unavailable. Open Bank." -> "Compte bancaire indisponible. Ouvrez la banque.";
            case "Choose a currency for price filters." -> "Choisissez une devise pour filtrer les prix.";
            case "Request failed. Refresh and try again." -> "Échec de la demande. Actualisez et réessayez.";
            // Listing-editor field labels and hints. "Describe what you are selling…" ends in the
            // single ellipsis character, and the French keeps that character.
            case "Listing title" -> "Titre de l’annonce";
            case "Describe what you are selling…" -> "Décrivez ce que vous vendez…";
            case "Location (optional)" -> "Lieu (facultatif)";
            case "Photo upload timed out. Select it again." -> "Délai d’envoi de la photo dépassé. Sélectionnez-la à nouveau.";
            case "No reply yet. Check the same listing request." -> "Pas encore de réponse. Vérifiez la même demande d’annonce.";
            case "Post a listing" -> "Publier une annonce";
            case "Edit listing" -> "Modifier l’annonce";
            case "Find a buyer on your server" -> "Trouvez un acheteur sur votre serveur";
            case "LISTING INFORMATION" -> "INFORMATIONS DE L’ANNONCE";
            case "↔ ITEM TRADING" -> "↔ ÉCHANGE D’OBJETS";
            // One long instruction is matched as a single key. The French is shortened but keeps
            // both ideas: players send offers, and both must approve.
            case "Describe the items you want. Players send offers; the trade completes when both approve." -> "Décrivez les objets souhaités. Les joueurs proposent des offres ; les deux doivent approuver l’échange.";
            case "No Bank account required." -> "Aucun compte bancaire requis.";
            case "PRICE & CURRENCY" -> "PRIX ET DEVISE";
            case "Open Bank" -> "Ouvrir la banque";
            case "Enter a whole amount" -> "Saisissez un montant entier";
            case "Price is in the smallest currency unit." -> "Le prix utilise la plus petite unité monétaire.";
            case "DESCRIPTION & LOCATION" -> "DESCRIPTION ET LIEU";
            case "\u2026" -> "\u2026";
            case "Choose from Gallery · tap to remove" -> "Choisir dans la galerie · touchez pour retirer";
            case "↔ Item trades available" -> "↔ Échange d’objets disponible";
            case "Contact the seller to arrange a sale" -> "Contactez le vendeur pour organiser la vente";
            case "Players can send trade requests on item listings." -> "Les joueurs peuvent demander un échange dans les annonces d’objets.";
            case "Publish when your listing is ready." -> "Publiez votre annonce lorsqu’elle est prête.";
            case "Check request" -> "Vérifier la demande";
            case "Publish listing" -> "Publier l’annonce";
            case "Save changes" -> "Enregistrer les modifications";
            // "Minimum" and "Maximum" are written the same in both languages and map to
            // themselves.
            case "Minimum" -> "Minimum";
            case "Maximum" -> "Maximum";
            case "Filters" -> "Filtres";
            case "Find exactly what you need" -> "Trouvez exactement ce qu’il vous faut";
            case "CATEGORY" -> "CATÉGORIE";
            case "↔ TRADE LISTINGS" -> "↔ ANNONCES D’ÉCHANGE";
            case "Item listings use mutual trade offers." -> "Les annonces d’objets utilisent des offres d’échange mutuelles.";
            case "PRICE RANGE" -> "FOURCHETTE DE PRIX";
            case "Currency: All" -> "Devise : Toutes";
            case "SORT BY" -> "TRIER PAR";
            case "Newest" -> "Plus récents";
            case "Oldest" -> "Plus anciens";
            case "Lowest price" -> "Prix croissant";
            case "Highest price" -> "Prix décroissant";
            case "Most viewed" -> "Plus consultés";
            case "Favorites only" -> "Favoris uniquement";
            case "Apply filters" -> "Appliquer les filtres";
            // Listing-detail screen labels. "Location not provided" and "Location (optional)" are
            // separate keys from "Location", which maps to "Localisation" elsewhere.
            case "Listing details" -> "Détails de l’annonce";
            case "A closer look at your next find" -> "Votre prochaine trouvaille en détail";
            case "Loading listing" -> "Chargement de l’annonce";
            case "If this listing is unavailable, return to the market and try again." -> "Si l’annonce est indisponible, retournez au marché et réessayez.";
            case "SELLER" -> "VENDEUR";
            case "Location not provided" -> "Lieu non renseigné";
            case "DESCRIPTION" -> "DESCRIPTION";
            case "Send a trade request. Both players must be online." -> "Envoyez une demande d’échange. Les deux joueurs doivent être en ligne.";
            case "Edit" -> "Modifier";
            case "Pause" -> "Suspendre";
            case "Relist" -> "Republier";
            case "Payment locked for server review." -> "Paiement bloqué pour vérification du serveur.";
            case "Only you can manage this listing." -> "Vous seul pouvez gérer cette annonce.";
            case "♥ Saved" -> "♥ Enregistré";
            case "Message seller" -> "Contacter le vendeur";
            case "↔ Send Trade" -> "↔ Proposer un échange";
            case "Message the seller to arrange this sale." -> "Écrivez au vendeur pour organiser la vente.";
            // Marketplace account summary. "Bought from " and "Sold to " keep their trailing
            // spaces so a player name appended after them stays separated.
            case "Your Marketplace" -> "Votre Marketplace";
            case "Your listings, purchases and saved finds" -> "Vos annonces, achats et favoris";
            case "MARKETPLACE ACCOUNT" -> "COMPTE MARKETPLACE";
            case "Purchases" -> "Achats";
            case "My trades" -> "Mes échanges";
            case "Your first find is waiting" -> "Votre première trouvaille vous attend";
            case "Your purchases and sales will appear here." -> "Vos achats et ventes apparaîtront ici.";
            case "Bought from " -> "Acheté à ";
            case "Sold to " -> "Vendu à ";
            case "Mark notifications read" -> "Marquer les notifications comme lues";
            case "Search listings\u2026" -> "Rechercher des annonces…";
            case "Your server's market · Buy, sell, explore" -> "Le marché de votre serveur · Achetez, vendez, explorez";
            case "WALLET" -> "PORTEFEUILLE";
            case "Filter" -> "Filtrer";
            case "Loading listings\u2026" -> "Chargement des annonces…";
            case "No listings found" -> "Aucune annonce trouvée";
            case "Try a different category or filter. You can post the first listing." -> "Essayez une autre catégorie ou un filtre. Publiez la première annonce.";
            case "+ Post a listing" -> "+ Publier une annonce";
            case " listings" -> " annonces";
            case "NEW" -> "NOUVEAU";
            case "Manage" -> "Gérer";
            // From here the keys cover item-trade states and errors, each a whole sentence.
            // "Approvals reset" and "Changing an offer resets both approvals" are different keys,
            // and both have to be kept in sync if the rule they describe changes.
            case "Trade chat" -> "Chat d’échange";
            case "Discuss your trade here." -> "Discutez de votre échange ici.";
            case "Waiting…" -> "En attente…";
            case "Trade request sent." -> "Demande d’échange envoyée.";
            case "Trade opened. Add your items." -> "Échange ouvert. Ajoutez vos objets.";
            case "Offer changed. Approvals reset." -> "Offre modifiée. Approbations réinitialisées.";
            case "Approved. Waiting for the other player." -> "Approuvé. Attente de l’autre joueur.";
            case "Trade complete. Items are delivered automatically." -> "Échange terminé. Les objets sont livrés automatiquement.";
            case "Trade cancelled. Items return to your inventory automatically." -> "Échange annulé. Les objets reviennent automatiquement dans votre inventaire.";
            case "You cannot trade the phone you are using." -> "Vous ne pouvez pas échanger le téléphone utilisé.";
            case "Item delivered to your inventory." -> "Objet livré dans votre inventaire.";
            case "Inventory full. Your item remains safely stored." -> "Inventaire plein. Votre objet reste conservé en sécurité.";
            case "Offer or inventory changed. Refresh and select again." -> "Offre ou inventaire modifié. Actualisez et sélectionnez à nouveau.";
            case "One player already has an open trade." -> "Un joueur a déjà un échange ouvert.";
            case "The other player must be online and have a phone." -> "L’autre joueur doit être en ligne et posséder un téléphone.";
            case "Trading is available for item listings only." -> "Les échanges sont réservés aux annonces d’objets.";
            // The 8 is literal text in both languages; this method does not count stacks.
            case "You can offer up to 8 item stacks." -> "Vous pouvez proposer jusqu’à 8 piles d’objets.";
            case "Make inventory space for your waiting items." -> "Libérez de la place pour vos objets en attente.";
            case "This item's data is too large to trade." -> "Les données de cet objet sont trop volumineuses pour l’échanger.";
            case "The item's mod is unavailable. Custody is retained." -> "Le mod de l’objet est indisponible. L’objet reste conservé.";
            case "Trade storage needs verification. Custody journal retained; contact an admin." -> "Le stockage d’échange doit être vérifié. Registre conservé ; contactez un administrateur.";
            case "Trade ended. Returns arrive in your inventory automatically." -> "Échange terminé. Les retours arrivent automatiquement dans votre inventaire.";
            case "Direct Sell was removed. Send a trade request." -> "La vente directe a été supprimée. Envoyez une demande d’échange.";
            case "Trade request failed. Refresh." -> "La demande d’échange a échoué. Actualisez.";
            case "Message reply delayed. Check the conversation." -> "Réponse au message retardée. Vérifiez la conversation.";
            case "Reply delayed. Refresh and check the current trade." -> "Réponse retardée. Actualisez et vérifiez l’échange en cours.";
            // Trade-screen labels. " · offer" keeps its leading space and middle dot so it can
            // follow a name.
            case "Trade" -> "Échange";
            case "Marketplace · secure item trading" -> "Marketplace · échange sécurisé d’objets";
            case "Auto delivery" -> "Livraison automatique";
            case "Your offer" -> "Votre offre";
            case " · offer" -> " · offre";
            case "SELECT FROM YOUR INVENTORY" -> "CHOISIR DANS VOTRE INVENTAIRE";
            case "Tap your own offer to return an item." -> "Touchez votre offre pour récupérer un objet.";
            case "Changing an offer resets both approvals." -> "Modifier une offre réinitialise les deux approbations.";
            // The escape is the single ellipsis character, giving "Working…" as the key.
            case "Working\u2026" -> "Traitement…";
            case "Withdraw approval" -> "Retirer l’approbation";
            case "Approve" -> "Approuver";
            case "Cancel trade" -> "Annuler l’échange";
            case "✓ Ready" -> "✓ Prêt";
            case "Waiting" -> "En attente";
            case "This player wants to trade items with you." -> "Ce joueur souhaite échanger des objets avec vous.";
            case "Request sent. Waiting for the player to accept." -> "Demande envoyée. Attente de l’acceptation du joueur.";
            case "Accept trade" -> "Accepter l’échange";
            case "Cancel request" -> "Annuler la demande";
            case "Trade completed" -> "Échange terminé";
            case "Start a new trade" -> "Commencer un nouvel échange";
            case "Tap Send Trade on an item listing. Both players must be online." -> "Touchez Proposer un échange dans une annonce d’objets. Les deux joueurs doivent être en ligne.";
            case "Automatic delivery" -> "Livraison automatique";
            case "Items go straight to your inventory. Make room if it is full; offline returns arrive on login." -> "Les objets arrivent dans votre inventaire. Libérez de la place s’il est plein ; les retours hors ligne arrivent à la connexion.";
            case "No items waiting" -> "Aucun objet en attente";
            case "Auto" -> "Automatique";
            case "ADD TO OFFER" -> "AJOUTER À L’OFFRE";
            case "Select all" -> "Tout sélectionner";
            case "Add item" -> "Ajouter un objet";
            case "Added items remain in server custody until the trade ends." -> "Les objets ajoutés restent conservés par le serveur jusqu’à la fin de l’échange.";
            // Confirmation-step labels for a trade. "Go back" maps to "Retour", the same French as
            // the default meaning of "Back" further down.
            case "Are you sure?" -> "Êtes-vous sûr ?";
            case "YOU GIVE" -> "VOUS DONNEZ";
            case "No items" -> "Aucun objet";
            case "YOU RECEIVE" -> "VOUS RECEVEZ";
            case "Offer changed. Go back and review it." -> "L’offre a changé. Revenez et vérifiez-la.";
            case "You will give these items without receiving anything." -> "Vous donnerez ces objets sans rien recevoir.";
            case "The trade completes when both players approve." -> "L’échange se termine lorsque les deux joueurs approuvent.";
            case "Yes, approve" -> "Oui, approuver";
            case "Go back" -> "Retour";
            // Three-period variant of the saving label. It shares its French value with the
            // ellipsis-character key in the message-status group.
            case "Saving..." -> "Enregistrement…";
            case "ACTIVE" -> "ACTIF";
            case "SOLD" -> "VENDU";
            case "PURCHASES" -> "ACHATS";
            case "AUTOMATIC DELIVERY" -> "LIVRAISON AUTOMATIQUE";
            // The escape in this key is a bullet. The similar key with a middle dot, "Minecraft
            // player · X profile", is a separate case with different French, and network's bullet
            // version produces the same French text as this one.
            case "Minecraft player \u2022 X user" -> "Joueur Minecraft • utilisateur X";
            case "Start a conversation" -> "Démarrer une conversation";
            case "Photo" -> "Photo";
            case "Location" -> "Localisation";
            case "Lumi post" -> "Publication Lumi";
            case "Lumi user" -> "Utilisateur Lumi";
            case "X Profile" -> "Profil X";
            case "Profile" -> "Profil";
            case "Player" -> "Joueur";
            case "Edit profile" -> "Modifier le profil";
            case "Following" -> "Abonnements";
            case "Requested" -> "Demandé";
            case "Follow" -> "Suivre";
            // One-space variant of the join label. See the two-space key near the top; both give
            // the same French.
            case "▣ Joined " -> "▣ Inscrit en ";
            case "" -> "";
            case "Followers" -> "Abonnés";
            case "No posts yet" -> "Aucune publication pour le moment";
            case "No content in this tab yet" -> "Aucun contenu dans cet onglet pour le moment";
            case "Delete" -> "Supprimer";
            case "Delete post?" -> "Supprimer la publication ?";
            case "This action cannot be undone." -> "Cette action est irréversible.";
            case "Cancel" -> "Annuler";
            case "Write. Share. Connect." -> "Écrivez. Partagez. Connectez-vous.";
            case "▣  Photo" -> "▣  Photo";
            case "▣  Photo added" -> "▣  Photo ajoutée";
            // The key without "!" and the later "What is happening?!" key are matched separately,
            // each with its own French punctuation.
            case "What is happening?" -> "Que se passe-t-il ?";
            case "Explore" -> "Explorer";
            case "Search players by nickname" -> "Rechercher des joueurs par pseudo";
            // Tab-label prefixes with trailing spaces. The French uses feminine plurals ("Reçues",
            // "Envoyées"), so whatever follows these fragments must fit that reading.
            case "Incoming " -> "Reçues ";
            case "Sent " -> "Envoyées ";
            case "Accept" -> "Accepter";
            case "Decline" -> "Refuser";
            case "Pending: " -> "En attente : ";
            case "No follow requests" -> "Aucune demande d’abonnement";
            case "Pending" -> "En attente";
            case "Notifications" -> "Notifications";
            case " wants to follow you" -> " souhaite vous suivre";
            case "Show more" -> "Afficher plus";
            case "◆ Saved" -> "◆ Enregistré";
            case "◇ Save" -> "◇ Enregistrer";
            case "Photo not found" -> "Photo introuvable";
            case "Add a photo to the post" -> "Ajouter une photo à la publication";
            case "Choose from gallery or take a photo now" -> "Choisissez dans la galerie ou prenez une photo maintenant";
            case "No photos in gallery" -> "Aucune photo dans la galerie";
            case "◉  Open camera" -> "◉  Ouvrir l’appareil photo";
            case "▣  Add selected" -> "▣  Ajouter la sélection";
            // "now" is a lowercase time label, and it is distinct from any capitalised form.
            case "now" -> "maintenant";
            // " blocks" with a leading space and "blocks" without one are separate keys later on,
            // and both become "blocs".
            case "TARGET  " -> "CIBLE  ";
            case " blocks" -> " blocs";
            case "CURRENT POSITION" -> "POSITION ACTUELLE";
            case "Replies" -> "Réponses";
            case "○ Reply" -> "○ Répondre";
            case "Send your reply" -> "Envoyer votre réponse";
            case "Reply" -> "Répondre";
            case "BlockPost Profile" -> "Profil BlockPost";
            case "BlockPost profile" -> "Profil BlockPost";
            case "Change avatar and cover photo" -> "Modifier l’avatar et la photo de couverture";
            case "Bio" -> "Bio";
            case "Tell people about yourself..." -> "Parlez un peu de vous...";
            case "Save" -> "Enregistrer";
            case "Choose one of the gallery buttons above" -> "Choisissez l’un des boutons de galerie ci-dessus";
            case "Click a photo" -> "Cliquez sur une photo";
            case "No photos found in gallery" -> "Aucune photo trouvée dans la galerie";
            case "Select" -> "Sélectionner";
            // App names. Some stay the same in French, such as "Codex", "Notes" and "Social", and
            // each such key still maps to itself explicitly. Names containing no letters to
            // translate would be unchanged even without a case.
            case "Messages" -> "Messages";
            case "Contacts" -> "Contacts";
            case "Journal" -> "Journal";
            case "Calculator" -> "Calculatrice";
            case "Tasks" -> "Tâches";
            case "Notes" -> "Notes";
            case "Music" -> "Musique";
            case "Calendar" -> "Calendrier";
            case "Clock" -> "Horloge";
            case "Camera" -> "Appareil photo";
            case "Gallery" -> "Galerie";
            case "Evidence" -> "Preuves";
            case "Store" -> "Boutique";
            case "Bank" -> "Banque";
            case "Codex" -> "Codex";
            case "Forums" -> "Forums";
            case "News" -> "Actualités";
            case "Settings" -> "Réglages";
            case "Phone" -> "Téléphone";
            case "Social" -> "Social";
            case "Chat" -> "Discussion";
            // The trailing space after the dash is kept so a location name can follow.
            case "GPS Location - " -> "Localisation GPS - ";
            case "World" -> "Monde";
            case "All Apps" -> "Toutes les apps";
            case "Classic" -> "Classique";
            case "Off" -> "Désactivé";
            case "min" -> "min";
            case "MPhone Video" -> "MPhone Vidéo";
            case "MPhone Audio" -> "MPhone Audio";
            case "Unknown" -> "Inconnu";
            // Call-screen labels. "Incoming call", "Incoming voice call" and "Incoming video call"
            // are three separate keys with three different French texts.
            case "Incoming video call" -> "Appel vidéo entrant";
            case "Incoming call" -> "Appel entrant";
            case " seconds" -> " secondes";
            case "Voice call" -> "Appel vocal";
            case "Video call" -> "Appel vidéo";
            case "Camera off" -> "Caméra désactivée";
            case "X  Full screen" -> "X  Plein écran";
            case "Recents" -> "Récents";
            case "Keypad" -> "Clavier";
            case "Voice" -> "Voix";
            case "No recent calls" -> "Aucun appel récent";
            case "Add contacts from Messages" -> "Ajoutez des contacts depuis Messages";
            // This key has one space before the middle dot. The later "  · Online" key has two
            // spaces. Each spacing variant needs its own case.
            case " · Online" -> " · En ligne";
            case " · Offline" -> " · Hors ligne";
            case "4-digit number" -> "Numéro à 4 chiffres";
            case "Not in contacts" -> "Pas dans les contacts";
            case "Add this player first" -> "Ajoutez d’abord ce joueur";
            case "This player is blocked" -> "Ce joueur est bloqué";
            case "Simple Voice Chat unavailable" -> "Simple Voice Chat indisponible";
            // Call outcome labels. "Declined" here gives "Refusé", while the "Decline" button key
            // gives "Refuser", so the past-tense and button forms stay distinct.
            case "Missed" -> "Manqué";
            case "Declined" -> "Refusé";
            case "No answer" -> "Sans réponse";
            case "Busy" -> "Occupé";
            case "Offline" -> "Hors ligne";
            case "Cancelled" -> "Annulé";
            case "Interrupted" -> "Interrompu";
            case "Completed" -> "Terminé";
            // PIN setup and confirmation messages, using "code" for "Passcode" and "PIN" for
            // "PIN".
            case "MPhone Security" -> "Sécurité MPhone";
            case "Create Passcode" -> "Créer un code";
            case "Confirm Passcode" -> "Confirmer le code";
            case "Passcode Saved" -> "Code enregistré";
            case "Choose a 4-digit PIN" -> "Choisissez un PIN à 4 chiffres";
            case "Enter the same PIN again" -> "Saisissez à nouveau le même PIN";
            case "Your MPhone is protected" -> "Votre MPhone est protégé";
            case "PINs did not match" -> "Les PIN ne correspondent pas";
            case "Could not save PIN" -> "Impossible d’enregistrer le PIN";
            case "Contact" -> "Contact";
            case "Message" -> "Message";
            case "Video" -> "Vidéo";
            case "Remove from contacts" -> "Retirer des contacts";
            case "Block player" -> "Bloquer le joueur";
            case "Blocking removes the contact and stops calls/messages" -> "Le blocage supprime le contact et empêche les appels/messages";
            case "Photos" -> "Photos";
            case "Saved to Photos" -> "Enregistré dans Photos";
            case "No new notifications" -> "Aucune nouvelle notification";
            case "You're all caught up" -> "Vous êtes à jour";
            case " more" -> " de plus";
            case "Front camera" -> "Caméra avant";
            case "Back camera" -> "Caméra arrière";
            case "Front" -> "Avant";
            case "Minimize" -> "Réduire";
            case "Minimize video" -> "Réduire la vidéo";
            case "Call ended" -> "Appel terminé";
            case "Video calling…" -> "Appel vidéo…";
            case "Calling…" -> "Appel…";
            case "Incoming voice call" -> "Appel vocal entrant";
            // Lumi direct-message labels. "Read ✓✓" and "Sent ✓" keep their check marks in French.
            case "Lumi DM" -> "DM Lumi";
            case "Start a private Lumi chat" -> "Démarrer une discussion privée sur Lumi";
            case "Lumi Post" -> "Publication Lumi";
            case "Shared post could not be opened" -> "La publication partagée n’a pas pu être ouverte";
            case "Photo post" -> "Publication photo";
            case "Open post ›" -> "Ouvrir la publication ›";
            case "Read ✓✓" -> "Lu ✓✓";
            case "Sent ✓" -> "Envoyé ✓";
            // Fragment with a leading space. A name placed before it reads as "<name> écrit…" in
            // French.
            case " is typing…" -> " écrit…";
            case "Follow first to send a message" -> "Suivez d’abord cette personne pour envoyer un message";
            case "Reply: " -> "Réponse : ";
            case "Message…" -> "Message…";
            case "Send Photo" -> "Envoyer une photo";
            case "Send selected photo" -> "Envoyer la photo sélectionnée";
            // Bank and transfer labels. "Amount too large" and "Amount is too large" are separate
            // keys with different French wording.
            case "Account" -> "Compte";
            case "Transfer" -> "Virement";
            case "Connecting account" -> "Connexion au compte";
            case "Not installed on the server" -> "Non installé sur le serveur";
            case "Account unavailable" -> "Compte indisponible";
            case "Refresh" -> "Actualiser";
            case "Connected" -> "Connecté";
            case "Available balance" -> "Solde disponible";
            case "Currency" -> "Devise";
            case "Send money" -> "Envoyer de l’argent";
            case "Balances" -> "Soldes";
            case "currencies" -> "devises";
            case "Recipient" -> "Destinataire";
            case "Select contact" -> "Sélectionner un contact";
            case "Online" -> "En ligne";
            // "Denomination" becomes "Valeur", and "Unit" becomes "Unité". These are labels only;
            // no currency logic runs here.
            case "Denomination" -> "Valeur";
            case "Unit" -> "Unité";
            case "Amount" -> "Montant";
            case "Available" -> "Disponible";
            case "Amount too large" -> "Montant trop élevé";
            case "Insufficient" -> "Insuffisant";
            case "To send" -> "À envoyer";
            case "Processing" -> "Traitement";
            case "Continue" -> "Continuer";
            case "Select recipient" -> "Sélectionner un destinataire";
            case "Search contacts" -> "Rechercher des contacts";
            case "No contacts yet" -> "Aucun contact pour le moment";
            case "No matching contacts" -> "Aucun contact correspondant";
            case "contacts" -> "contacts";
            case "Confirm transfer" -> "Confirmer le virement";
            case "Send" -> "Envoyer";
            case "Recipient not found" -> "Destinataire introuvable";
            case "Recipient is not a contact" -> "Le destinataire n’est pas un contact";
            case "You cannot transfer to yourself" -> "Vous ne pouvez pas vous envoyer de l’argent à vous-même";
            case "Invalid amount" -> "Montant invalide";
            case "Amount is too large" -> "Le montant est trop élevé";
            case "Insufficient balance" -> "Solde insuffisant";
            case "Bank account unavailable" -> "Compte bancaire indisponible";
            // Second form of the Lightman's Currency message, without a final period. See the
            // first form near the top.
            case "Lightman's Currency is unavailable" -> "Lightman's Currency est indisponible";
            case "Wait before trying again" -> "Attendez avant de réessayer";
            case "This transfer was already processed" -> "Ce virement a déjà été traité";
            case "Verifying transfer result" -> "Vérification du résultat du virement";
            case "Check balance before resending" -> "Vérifiez le solde avant de renvoyer";
            case "The server did not respond" -> "Le serveur n’a pas répondu";
            case "Transfer could not be completed" -> "Le virement n’a pas pu être effectué";
            case "Transfer complete" -> "Virement effectué";
            case "Money received" -> "Argent reçu";
            case "No followers yet" -> "Aucun abonné pour le moment";
            case "Not following anyone yet" -> "Vous ne suivez encore personne";
            // Fragment with spaces on both sides. If text is built as "3" + " of " + "10", the
            // translated pieces give "3 sur 10".
            case " of " -> " sur ";
            case "Photo unavailable" -> "Photo indisponible";
            case "Tap photo or back to close" -> "Touchez la photo ou Retour pour fermer";
            case "Post unavailable" -> "Publication indisponible";
            case "No comments yet" -> "Aucun commentaire pour le moment";
            case "Add a comment…" -> "Ajouter un commentaire…";
            case "Share in Lumi DM" -> "Partager par DM Lumi";
            case "Sent" -> "Envoyé";
            case "Follow someone first to share posts" -> "Suivez d’abord quelqu’un pour partager des publications";
            case "Close" -> "Fermer";
            case "It will also be permanently removed from your profile." -> "Elle sera également supprimée définitivement de votre profil.";
            // Notes app labels. "‹ Notes" keeps its leading angle mark.
            case "Note" -> "Note";
            case "‹ Notes" -> "‹ Notes";
            case "New Note" -> "Nouvelle note";
            case "Edit Note" -> "Modifier la note";
            case "Title" -> "Titre";
            case "Delete Note" -> "Supprimer la note";
            case "Write something…" -> "Écrivez quelque chose…";
            // Minder match labels. "You and " and " liked each other." are fragments around a
            // name, so "You and PlayerOne liked each other." is translated piece by piece as "Vous
            // et PlayerOne vous vous êtes plu."
            case "MINDER MATCH" -> "MATCH MINDER";
            case "IT'S A MATCH" -> "C’EST UN MATCH";
            case "You and " -> "Vous et ";
            case " liked each other." -> " vous vous êtes plu.";
            case "Send the first message and start chatting." -> "Envoyez le premier message et commencez à discuter.";
            case "This match is no longer active" -> "Ce match n’est plus actif";
            case "Write a message…" -> "Écrivez un message…";
            case "Unblock" -> "Débloquer";
            case "Block" -> "Bloquer";
            case "Back to matches" -> "Retour aux matchs";
            case "Delete message" -> "Supprimer le message";
            case "Lumi Profile" -> "Profil Lumi";
            case "Blocked" -> "Bloqué";
            case "Posts" -> "Publications";
            // Calendar fragments with trailing spaces. A number appended after "Today: Day "
            // gives, for example, "Aujourd’hui : Jour 12".
            case "Minecraft Month " -> "Mois Minecraft ";
            case "Selected" -> "Sélectionné";
            case "Minecraft Day " -> "Jour Minecraft ";
            case "Today: Day " -> "Aujourd’hui : Jour ";
            // Runner-game labels. "Score " and "Best " keep their trailing spaces so a number can
            // follow. "Best: " near the end of the switch is a separate key.
            case "Score " -> "Score ";
            case "Best " -> "Meilleur ";
            case "Restart" -> "Recommencer";
            case "Jump" -> "Sauter";
            case "Start" -> "Démarrer";
            case "Press SPACE or tap the screen" -> "Appuyez sur ESPACE ou touchez l’écran";
            case "The Creeper caught you!" -> "Le Creeper vous a attrapé !";
            case "Run from the Creepers" -> "Fuyez les Creepers";
            case "Time your jumps carefully" -> "Choisissez bien le moment de vos sauts";
            case "Game Over" -> "Partie terminée";
            case "Paused" -> "En pause";
            case "Tap the center to restart" -> "Touchez le centre pour recommencer";
            case "Tap the center to continue" -> "Touchez le centre pour continuer";
            // Messages and contact-request labels. "Requests  " with two trailing spaces and
            // "Requests" are separate keys that give the same word with the matching spacing.
            case "+ Add" -> "+ Ajouter";
            case "Chats" -> "Discussions";
            case "Requests  " -> "Demandes  ";
            case "Requests" -> "Demandes";
            case "No conversations yet" -> "Aucune conversation pour le moment";
            case "Open Requests to add a player" -> "Ouvrez Demandes pour ajouter un joueur";
            case "Add by Minecraft nick or 4-digit number" -> "Ajouter avec le pseudo Minecraft ou le numéro à 4 chiffres";
            case "Nickname or 4 digits" -> "Pseudo ou 4 chiffres";
            case "INCOMING  " -> "REÇUES  ";
            case "SENT  " -> "ENVOYÉES  ";
            // "Home" has two French senses. When tr equals "Ana Ekran", the value is "Écran
            // d’accueil"; for any other tr, including null, it is "Accueil".
            case "Home" -> "Ana Ekran".equals(safeTr) ? "Écran d’accueil" : "Accueil";
            case "Search" -> "Rechercher";
            case "Activity" -> "Activité";
            case "Your feed is quiet" -> "Votre fil est calme";
            case "Follow players or share your first photo" -> "Suivez des joueurs ou partagez votre première photo";
            case "Your story" -> "Votre story";
            // The fragment becomes " J’aime", which French uses unchanged for any count. "Likes"
            // and "LIKE" have their own entries.
            case " likes" -> " J’aime";
            // A pair of fragments around a count. "View all " + 5 + " comments" becomes "Voir les
            // 5 commentaires" when each piece is passed through text separately.
            case "View all " -> "Voir les ";
            case " comments" -> " commentaires";
            case "No incoming follow requests" -> "Aucune demande d’abonnement reçue";
            case "wants to follow you" -> "souhaite vous suivre";
            case "Follow back" -> "Suivre en retour";
            case "No sent follow requests" -> "Aucune demande d’abonnement envoyée";
            case "Follow request pending" -> "Demande d’abonnement en attente";
            case "Tap to cancel" -> "Touchez pour annuler";
            case "Player not found" -> "Joueur introuvable";
            case "No conversations" -> "Aucune conversation";
            case "Follow each other to start a chat" -> "Suivez-vous mutuellement pour commencer à discuter";
            case "posts" -> "publications";
            case "followers" -> "abonnés";
            case "following" -> "abonnements";
            case "No saved posts" -> "Aucune publication enregistrée";
            case "tap left / right" -> "touchez à gauche / droite";
            case "No views yet" -> "Aucune vue pour le moment";
            case "Seen by " -> "Vu par ";
            case "Tap to close" -> "Touchez pour fermer";
            case "New Story" -> "Nouvelle story";
            case "New Lumi Post" -> "Nouvelle publication Lumi";
            case "Choose from gallery" -> "Choisir dans la galerie";
            case "◉  Camera" -> "◉  Appareil photo";
            case "Write a caption…" -> "Écrivez une légende…";
            case "Share Story" -> "Partager la story";
            case "Share Post" -> "Partager la publication";
            case "Edit Profile" -> "Modifier le profil";
            case "Choose a new photo below" -> "Choisissez une nouvelle photo ci-dessous";
            // One-letter unit keys. "m" becomes "min", "h" stays "h" and "d" becomes "j". The
            // spaced forms " d", " hr" and " min" further down are separate keys.
            case "m" -> "min";
            case "h" -> "h";
            case "d" -> "j";
            // Settings status lines. "Enabled" and "On" both become "Activé", and "Off" becomes
            // "Désactivé" elsewhere.
            case "MPhone preferences" -> "Préférences MPhone";
            case "Enabled • Change PIN" -> "Activé • Modifier le PIN";
            case "Disabled • Create PIN" -> "Désactivé • Créer un PIN";
            case "Enabled" -> "Activé";
            case "Not set" -> "Non défini";
            case "Confirm" -> "Confirmer";
            case "Reset" -> "Réinitialiser";
            case " posts" -> " publications";
            case "Your profile" -> "Votre profil";
            case "Minecraft player · X profile" -> "Joueur Minecraft · profil X";
            case "Replying to @" -> "En réponse à @";
            case "No replies yet" -> "Aucune réponse pour le moment";
            case "No media yet" -> "Aucun média pour le moment";
            case "No liked posts yet" -> "Aucune publication aimée pour le moment";
            case "Minecraft World" -> "Monde Minecraft";
            // Home-screen editing labels.
            case "Edit Home Screen" -> "Modifier l’écran d’accueil";
            case "Done" -> "Terminé";
            case "Add App" -> "Ajouter une app";
            case "Choose one of the removed apps" -> "Choisissez l’une des apps supprimées";
            case "No removed apps" -> "Aucune app supprimée";
            // Control and notification centre labels.
            case "Control Center" -> "Centre de contrôle";
            case "Focus" -> "Concentration";
            case "On" -> "Activé";
            case "Do Not Disturb" -> "Ne pas déranger";
            case "Calling" -> "Appel en cours";
            case "Incoming" -> "Entrant";
            // Parenthesised plurals let one fixed French fragment follow any count, because this
            // method has no count to choose a form from.
            case " unread" -> " non lu(s)";
            case "Tap to open" -> "Touchez pour ouvrir";
            case "Notification Center" -> "Centre de notifications";
            case "No unread activity" -> "Aucune activité non lue";
            case " unread activity" -> " activité(s) non lue(s)";
            case "Swipe up to close" -> "Balayez vers le haut pour fermer";
            case "Brightness" -> "Luminosité";
            case "Tap" -> "Toucher";
            case "New activity" -> "Nouvelle activité";
            // Memory-game labels. "Moves " with a trailing space is a prefix for a count, while "
            // moves" near the end of the switch is a suffix; they are different keys.
            case "Moves " -> "Coups ";
            case "Pairs " -> "Paires ";
            case "You found every pair!" -> "Vous avez trouvé toutes les paires !";
            case "Match the same gems" -> "Associez les gemmes identiques";
            case "New Game" -> "Nouvelle partie";
            case "Conversation" -> "Conversation";
            case "No messages yet" -> "Aucun message pour le moment";
            case "Say hello to " -> "Dites bonjour à ";
            case "Shared Location" -> "Localisation partagée";
            case "Tap to open Maps" -> "Touchez pour ouvrir Maps";
            case "Seen" -> "Vu";
            case "Choose Photo" -> "Choisir une photo";
            // Clock labels. "1 min", "5 min" and "10 min" map to themselves, and each is listed
            // separately because the match is exact.
            case "WORLD CLOCK" -> "HORLOGE MONDIALE";
            case "STOPWATCH" -> "CHRONOMÈTRE";
            case "TIMER" -> "MINUTEUR";
            case "Time's Up" -> "Temps écoulé";
            case "1 min" -> "1 min";
            case "5 min" -> "5 min";
            case "10 min" -> "10 min";
            // Weather labels. "Clear", listed further down, maps to the weather sense "Dégagé", so
            // every caller asking for "Clear" gets that word, whatever the context.
            case "Weather" -> "Météo";
            case "Rain" -> "Pluie";
            case "Yes" -> "Oui";
            case "No" -> "Non";
            case "Thunder" -> "Orage";
            case "World forecast" -> "Prévisions du monde";
            case "Weather follows the Minecraft world only." -> "La météo suit uniquement le monde Minecraft.";
            case "World loading" -> "Chargement du monde";
            case "Storm in progress" -> "Orage en cours";
            case "Rain in progress" -> "Pluie en cours";
            case "Clear skies" -> "Ciel dégagé";
            // Map labels. Coordinate letters X, Y and Z stay as they are in the French hint.
            case "Maps" -> "Cartes";
            case "Enter X, Z or X, Y, Z" -> "Saisissez X, Z ou X, Y, Z";
            case "WAYPOINT" -> "POINT DE REPÈRE";
            case "SELECTED LOCATION" -> "LOCALISATION SÉLECTIONNÉE";
            case "Remove" -> "Supprimer";
            case "Set pin" -> "Placer un repère";
            case "North up" -> "Nord en haut";
            case "High contrast" -> "Contraste élevé";
            case "Terrain view" -> "Vue du terrain";
            case "Zoom in" -> "Zoom avant";
            case "Zoom out" -> "Zoom arrière";
            case "My location" -> "Ma position";
            case "Start navigation" -> "Démarrer la navigation";
            case "Copy coordinates" -> "Copier les coordonnées";
            case "Map aligned north" -> "Carte orientée vers le nord";
            case "Invalid coordinates" -> "Coordonnées invalides";
            case "Coordinate selected" -> "Coordonnée sélectionnée";
            case "Waypoint removed" -> "Point de repère supprimé";
            case "Waypoint added" -> "Point de repère ajouté";
            case "Current position" -> "Position actuelle";
            case "Location copied" -> "Localisation copiée";
            case "Closest view" -> "Vue la plus proche";
            case "Widest view" -> "Vue la plus large";
            case "Zoom" -> "Zoom";
            case "blocks" -> "blocs";
            case "Map data unavailable" -> "Données cartographiques indisponibles";
            case " photos" -> " photos";
            case "No Photos Yet" -> "Aucune photo pour le moment";
            case "Open Camera" -> "Ouvrir l’appareil photo";
            case "You" -> "Vous";
            // The key has two spaces before the number sign, and the French value keeps them.
            case "My number  #" -> "Mon numéro  #";
            case "Blocked " -> "Bloqué ";
            case "Search blocked" -> "Rechercher dans les bloqués";
            case "No blocked players" -> "Aucun joueur bloqué";
            case "  · Online" -> "  · En ligne";
            case "  · Offline" -> "  · Hors ligne";
            case "Read all" -> "Tout marquer comme lu";
            case "RECENT ACTIVITY" -> "ACTIVITÉ RÉCENTE";
            case "New activity will appear here" -> "Les nouvelles activités apparaîtront ici";
            // Game-store descriptions. Game names such as Snake stay as they are inside the French
            // sentence.
            case "Download new games to your phone" -> "Téléchargez de nouveaux jeux sur votre téléphone";
            case "Open" -> "Ouvrir";
            case "Loading" -> "Chargement";
            case "Install" -> "Installer";
            case "On Home Screen" -> "Sur l’écran d’accueil";
            case "Classic snake, Minecraft style" -> "Snake classique, style Minecraft";
            case "Jump and dodge the obstacles" -> "Sautez et évitez les obstacles";
            case "Find the matching gems" -> "Trouvez les gemmes identiques";
            case "Arcade • Arrow controls" -> "Arcade • Flèches directionnelles";
            case "Runner • One tap" -> "Runner • Une touche";
            case "Puzzle • Memory" -> "Puzzle • Mémoire";
            case "Installed to Home Screen" -> "Installé sur l’écran d’accueil";
            // Unlock-screen messages.
            case "Unlocked" -> "Déverrouillé";
            case "Enter your PIN" -> "Saisissez votre PIN";
            case "Opening MPhone..." -> "Ouverture de MPhone...";
            case "Unlock MPhone" -> "Déverrouiller MPhone";
            case "PIN accepted" -> "PIN accepté";
            case "Incorrect PIN" -> "PIN incorrect";
            // First-run setup texts. Several sentences are split into two keys, such as "A
            // passcode helps protect the information" and "stored on your phone…". Each half is
            // translated on its own, so the two French halves must still read correctly when shown
            // one after the other. The same applies to the pairs that follow.
            case "MPhone Setup" -> "Configuration MPhone";
            case "Default" -> "Par défaut";
            case "Create a Passcode" -> "Créer un code";
            case "A passcode helps protect the information" -> "Un code aide à protéger les informations";
            case "stored on your phone. You can skip this step." -> "stockées sur votre téléphone. Vous pouvez ignorer cette étape.";
            case "Passcode Options" -> "Options du code";
            case "Change Passcode" -> "Modifier le code";
            case "Create 4-Digit Passcode" -> "Créer un code à 4 chiffres";
            case "Keep Current Passcode" -> "Conserver le code actuel";
            case "Continue Without a Passcode" -> "Continuer sans code";
            case "Could not remove the passcode" -> "Impossible de supprimer le code";
            case "Preparing phone number" -> "Préparation du numéro de téléphone";
            case "This identity appears in your calls" -> "Cette identité apparaît dans vos appels";
            case "and messages." -> "et vos messages.";
            case "Appearance" -> "Apparence";
            case "Choose how apps are arranged" -> "Choisissez la disposition des apps";
            case "on your Home screen." -> "sur votre écran d’accueil.";
            case "Quick Guide" -> "Guide rapide";
            case "Move around MPhone with ease." -> "Naviguez facilement dans MPhone.";
            // Another split sentence. The first key gives "Revenez à l’écran précédent" and the
            // second "lorsque vous êtes dans une app.", and the two only make sense shown
            // together.
            case "Return to the previous screen" -> "Revenez à l’écran précédent";
            case "while you are inside an app." -> "lorsque vous êtes dans une app.";
            case "Tap the bottom-center bar to" -> "Touchez la barre en bas au centre pour";
            case "return Home." -> "revenir à l’accueil.";
            case "Swipe down from the top-right" -> "Balayez vers le bas depuis le coin supérieur droit";
            case "corner to open it." -> "pour l’ouvrir.";
            case "Returning Home does not end a call." -> "Revenir à l’accueil ne met pas fin à un appel.";
            case "Could not save settings" -> "Impossible d’enregistrer les réglages";
            case "Open MPhone" -> "Ouvrir MPhone";
            case "Enter your current passcode first" -> "Saisissez d’abord votre code actuel";
            case "Enter the passcode again" -> "Saisissez à nouveau le code";
            case "Passcode saved" -> "Code enregistré";
            case "Enter a 4-digit passcode" -> "Saisissez un code à 4 chiffres";
            case "Your passcode stays on this device" -> "Votre code reste sur cet appareil";
            case "MPhone is Ready" -> "MPhone est prêt";
            case "Swipe up to unlock" -> "Balayez vers le haut pour déverrouiller";
            case "Now enter a new passcode" -> "Saisissez maintenant un nouveau code";
            case "Current passcode is incorrect" -> "Le code actuel est incorrect";
            case "Passcodes did not match" -> "Les codes ne correspondent pas";
            case "Could not save the passcode" -> "Impossible d’enregistrer le code";
            // Two-key message for a placeholder app slot, translated half by half.
            case "This is an MPhone utility app slot." -> "Ceci est un emplacement d’app utilitaire MPhone.";
            case "It has no external service dependency." -> "Il ne dépend d’aucun service externe.";
            // Minder discovery and profile labels. "Keep swiping right in Discover." and "Show in
            // Discover" both use "Découvrir", so the feature name stays consistent between them.
            case "That's all for now" -> "C’est tout pour le moment";
            case "New players will appear here when they join." -> "Les nouveaux joueurs apparaîtront ici lorsqu’ils rejoindront le serveur.";
            case "Show skipped profiles again" -> "Afficher à nouveau les profils ignorés";
            case "Swipe • like • block" -> "Balayer • aimer • bloquer";
            case "No matches yet" -> "Aucun match pour le moment";
            case "Keep swiping right in Discover." -> "Continuez à balayer vers la droite dans Découvrir.";
            case "NEW MATCHES" -> "NOUVEAUX MATCHS";
            case "New matches will appear here." -> "Les nouveaux matchs apparaîtront ici.";
            case "You haven't started a chat yet." -> "Vous n’avez encore commencé aucune discussion.";
            case "Tap a match above." -> "Touchez un match ci-dessus.";
            case "My Profile" -> "Mon profil";
            case "Syncing profile..." -> "Synchronisation du profil...";
            case "Preferences" -> "Préférences";
            case "Show in Discover" -> "Afficher dans Découvrir";
            case " matches" -> " matchs";
            case "Use skin" -> "Utiliser le skin";
            case "About" -> "À propos";
            case "Tell people a little about yourself..." -> "Parlez un peu de vous...";
            case "Minder Preferences" -> "Préférences Minder";
            case "Your age" -> "Votre âge";
            case "Your gender" -> "Votre genre";
            case "Discovery preferences" -> "Préférences de découverte";
            case "Show me" -> "Me montrer";
            case "Age range" -> "Tranche d’âge";
            // The number 18 is text in both languages, as is "18-99" in the later default-filter
            // label.
            case "Age selection starts at 18." -> "La sélection de l’âge commence à 18 ans.";
            case "Filters only use gender and age." -> "Les filtres utilisent uniquement le genre et l’âge.";
            case "Choose profile photo" -> "Choisir une photo de profil";
            case "No photos in Gallery" -> "Aucune photo dans la galerie";
            case "You can take a photo with the Camera." -> "Vous pouvez prendre une photo avec l’appareil photo.";
            case "IT'S A MATCH!" -> "C’EST UN MATCH !";
            case "Send Message" -> "Envoyer un message";
            case "Keep swiping" -> "Continuer à balayer";
            case "Everyone • 18-99" -> "Tout le monde • 18-99";
            case "Minecraft player • Open to meeting new people." -> "Joueur Minecraft • Ouvert à de nouvelles rencontres.";
            // X-app reply and compose labels. "Replying to @" and "Replying to " are separate
            // prefixes, and both keep their trailing characters so a name can follow.
            case "Be the first to reply" -> "Soyez le premier à répondre";
            case "Replying to " -> "En réponse à ";
            case "Post your reply" -> "Publier votre réponse";
            case "Write a reply" -> "Écrire une réponse";
            case "Search notes" -> "Rechercher des notes";
            case "Empty note" -> "Note vide";
            case "No notes yet" -> "Aucune note pour le moment";
            case "Tap + to create one" -> "Touchez + pour en créer une";
            case "For you" -> "Pour vous";
            case "Nothing here yet" -> "Rien ici pour le moment";
            case "Search X" -> "Rechercher sur X";
            // Fragments with leading spaces. " Following" and " Followers" here are distinct from
            // the unspaced "Following" and "Followers" keys and from the lowercase "following" and
            // "followers".
            case " requested to follow" -> " a demandé à vous suivre";
            case " Following" -> " Abonnements";
            case " Followers" -> " Abonnés";
            case "Alerts" -> "Alertes";
            case "Me" -> "Moi";
            case "New post" -> "Nouvelle publication";
            case "What is happening?!" -> "Que se passe-t-il ?!";
            case "Optional photo" -> "Photo facultative";
            case "Remove photo" -> "Supprimer la photo";
            case "Edit X profile" -> "Modifier le profil X";
            case "Change cover" -> "Modifier la couverture";
            case "Change avatar" -> "Modifier l’avatar";
            // "Back" has two French senses. When tr equals "Arka", the value is "Arrière";
            // otherwise it is "Retour".
            case "Back" -> "Arka".equals(safeTr) ? "Arrière" : "Retour";
            // When tr equals "Ara", the value is the verb "Appeler"; otherwise it is the noun
            // "Appel".
            case "Call" -> "Ara".equals(safeTr) ? "Appeler" : "Appel";
            // When tr equals "Gönder", the value is the verb "Publier"; otherwise it is the noun
            // "Publication".
            case "Post" -> "Gönder".equals(safeTr) ? "Publier" : "Publication";
            // When tr equals "Kaydedildi", the value is the singular "Enregistré"; otherwise it is
            // the plural "Enregistrés".
            case "Saved" -> "Kaydedildi".equals(safeTr) ? "Enregistré" : "Enregistrés";
            // Settings rows and their subtitles. Each title and each subtitle is a separate key,
            // so changing an English subtitle needs a matching change here.
            case "Volume" -> "Volume";
            case "Accent color" -> "Couleur d'accent";
            case "Wallpaper" -> "Fond d'écran";
            case "Home layout" -> "Disposition d'accueil";
            case "Phone size" -> "Taille du téléphone";
            case "Vibration" -> "Vibration";
            case "Incoming call animation" -> "Animation d'appel entrant";
            case "Lock Screen" -> "Écran de verrouillage";
            case "Auto Lock" -> "Verrouillage automatique";
            case "Language" -> "Langue";
            case "24-hour time" -> "Format 24 heures";
            case "App animations" -> "Animations des apps";
            case "Show phone number" -> "Afficher le numéro de téléphone";
            case "PIN & Security" -> "PIN et sécurité";
            case "Set up MPhone again" -> "Reconfigurer MPhone";
            case "Reset settings" -> "Réinitialiser les réglages";
            case "Quickly tune the look, sounds and privacy of your device" -> "Ajustez rapidement l'apparence, les sons et la confidentialité de votre appareil";
            case "Visual brightness" -> "Luminosité visuelle";
            case "Alert volume" -> "Volume des alertes";
            case "Change highlight color" -> "Changer la couleur d'accent";
            case "Change background" -> "Changer le fond";
            case "Classic or all apps" -> "Classique ou toutes les apps";
            case "Scale the device" -> "Ajuster la taille de l'appareil";
            case "Messages and alerts" -> "Messages et alertes";
            case "Vibration feedback" -> "Retour de vibration";
            case "Fullscreen incoming calls" -> "Appels entrants en plein écran";
            case "Turn lock screen on or off" -> "Activer ou désactiver l'écran de verrouillage";
            case "Time before locking" -> "Temps avant verrouillage";
            case "Phone language" -> "Langue du téléphone";
            case "Use 24h clock" -> "Utiliser l'horloge 24 h";
            case "Motion and transitions" -> "Mouvement et transitions";
            case "Show your number on profile" -> "Afficher votre numéro sur le profil";
            case "Protect with a PIN" -> "Protéger avec un PIN";
            case "Run first-time setup" -> "Lancer la configuration initiale";
            case "Restore defaults" -> "Restaurer les valeurs par défaut";
            // Settings section headings.
            case "Sound" -> "Son";
            case "Privacy" -> "Confidentialité";
            case "System" -> "Système";
            case "Display and style" -> "Affichage et style";
            case "Calls and feedback" -> "Appels et retour";
            case "Lock and identity" -> "Verrouillage et identité";
            case "Language and setup" -> "Langue et configuration";
            // Spaced unit suffixes, separate from the one-letter keys. A number followed by " hr"
            // gives, for example, "3 h".
            case " d" -> " j";
            case " hr" -> " h";
            case " min" -> " min";
            case " people" -> " personnes";
            case " views" -> " vues";
            case "AVATAR" -> "AVATAR";
            case "Avatar updated on server" -> "Avatar mis à jour sur le serveur";
            case "Bio updated on server" -> "Bio mise à jour sur le serveur";
            case "CHATS" -> "DISCUSSIONS";
            case "Choose avatar from gallery" -> "Choisir l’avatar dans la galerie";
            case "Choose cover from gallery" -> "Choisir la couverture dans la galerie";
            // "Clear" has only the weather meaning here. Because a key can appear only once, any
            // other use of "Clear" also shows "Dégagé".
            case "Clear" -> "Dégagé";
            case "Comment cannot be empty" -> "Le commentaire ne peut pas être vide";
            case "Connecting video\u2026" -> "Connexion vidéo…";
            case "Couldn't save photo" -> "Impossible d’enregistrer la photo";
            case "Cover photo updated on server" -> "Photo de couverture mise à jour sur le serveur";
            case "End" -> "Terminer";
            case "ESC  EXIT" -> "ESC  QUITTER";
            case "Everyone" -> "Tout le monde";
            case "Female" -> "Femme";
            case "Gallery selection" -> "Sélection dans la galerie";
            case "Gender not specified" -> "Genre non renseigné";
            // "LIKE" and "Likes" both become forms of "J’aime", which French does not inflect for
            // number.
            case "LIKE" -> "J’AIME";
            case "Likes" -> "J’aime";
            case "Likes, comments, reposts and follows appear here." -> "Les J’aime, commentaires, republications et abonnements apparaissent ici.";
            case "Male" -> "Homme";
            case "Media" -> "Médias";
            case "New photo added to post" -> "Nouvelle photo ajoutée à la publication";
            case "No notifications yet" -> "Aucune notification pour le moment";
            case "No trends yet" -> "Aucune tendance pour le moment";
            case "Other" -> "Autre";
            case "Photo added to post" -> "Photo ajoutée à la publication";
            case "Photo could not be saved" -> "Impossible d’enregistrer la photo";
            case "Post not found" -> "Publication introuvable";
            case "Post published" -> "Publication publiée";
            case "Reply sent" -> "Réponse envoyée";
            case "SKIP" -> "PASSER";
            case "Storm" -> "Orage";
            case "Swipe up or press SPACE to unlock" -> "Balayez vers le haut ou appuyez sur ESPACE pour déverrouiller";
            case "Take avatar photo" -> "Prendre une photo d’avatar";
            case "Take cover photo" -> "Prendre une photo de couverture";
            case "Write something or add a photo first" -> "Écrivez quelque chose ou ajoutez d’abord une photo";
            // Phone-case labels and case names. The names are translated rather than kept as brand
            // text.
            case "Phone case" -> "Coque";
            case "Change the fitted case" -> "Changer la coque installée";
            case "No case" -> "Sans coque";
            case "Bunny Blush" -> "Lapin Rose";
            case "Carbon Guard" -> "Protection Carbone";
            case "Forest Leather" -> "Cuir Forêt";
            case "Midnight Cyber" -> "Cyber Minuit";
            case "Bunny Block" -> "Lapin Pixel";
            // Fragments placed between a name and a value. " · Sent to " and " sent you " keep
            // their surrounding spaces in French.
            case " · Sent to " -> " · Envoyé à ";
            case " sent you " -> " vous a envoyé ";
            case "Best: " -> "Meilleur : ";
            case " moves" -> " coups";
            // No match returns the key itself. A null en was already replaced with "", so the
            // result is never null.
            default -> safeEn;
        };
    }

    /**
     * Translates a single Turkish-language message into French. Null gives an empty string, and
     * blank text is returned as it is. A full-message match is tried first, then the pattern
     * checks in the default arm, in order, and the first pattern that matches wins. Text that fits
     * none of them is returned unchanged, so unknown messages pass through in their original
     * language.
     */
    static String network(String raw) {
        // Empty or whitespace-only input skips matching and keeps its exact whitespace. Only null
        // is replaced, by "".
        if (raw == null || raw.isBlank()) {
            return raw == null ? "" : raw;
        }
        // Exact, case-sensitive matching on the whole message. A message that differs in
        // punctuation or spacing falls through to the pattern checks and, failing those, is
        // returned unchanged.
        return switch (raw) {
            // Photo and content sharing errors. The French wording for the contact rule is phrased
            // as an instruction to add the person first.
            case "Fotoğraf gönderilemedi." -> "La photo n’a pas pu être envoyée.";
            case "Bu kişiyle fotoğraf paylaşımı engellendi." -> "Le partage de photos avec cette personne est bloqué.";
            case "Lumi'de fotoğraf için iki hesabın da birbirini takip etmesi gerekir." -> "Les deux comptes doivent se suivre pour partager des photos sur Lumi.";
            case "Fotoğraf göndermek için kişi ekli olmalı." -> "Ajoutez cette personne à vos contacts avant d’envoyer une photo.";
            case "İçerik gönderilemedi." -> "Le contenu n’a pas pu être envoyé.";
            case "Bu kişiyle paylaşım engellendi." -> "Le partage avec cette personne est bloqué.";
            case "Göndermek için kişi ekli olmalı." -> "Ajoutez cette personne à vos contacts avant d’envoyer du contenu.";
            case "Fotoğraf verisi bulunamadı." -> "Les données de la photo sont introuvables.";
            // Contact-request results, each a complete sentence including its final period.
            case "Oyuncu veya telefon numarası bulunamadı." -> "Joueur ou numéro de téléphone introuvable.";
            case "Bu kişiyle iletişim engellendi." -> "La communication avec cette personne est bloquée.";
            case "Bu kişi zaten kişilerinde." -> "Cette personne est déjà dans vos contacts.";
            case "Bu kişiye zaten bekleyen bir isteğin var." -> "Vous avez déjà une demande en attente pour cette personne.";
            case "İstek gönderildi." -> "Demande envoyée.";
            case "Yeni kişi isteği." -> "Nouvelle demande de contact.";
            case "Geçersiz kişi." -> "Contact invalide.";
            case "İstek bulunamadı." -> "Demande introuvable.";
            case "Kişi eklendi." -> "Contact ajouté.";
            case "Kişi isteğin kabul edildi." -> "Votre demande de contact a été acceptée.";
            case "İstek reddedildi." -> "Demande refusée.";
            case "İstek iptal edildi." -> "Demande annulée.";
            case "Kişi kaldırıldı." -> "Contact supprimé.";
            case "Kişi engellendi." -> "Contact bloqué.";
            case "Engel kaldırıldı." -> "Blocage retiré.";
            // Messaging errors for the different apps. Lumi requires mutual following, and Minder
            // requires an active match, as the French text states.
            case "Lumi gönderisi paylaşılamadı." -> "La publication Lumi n’a pas pu être partagée.";
            case "Mesaj gönderilemedi." -> "Le message n’a pas pu être envoyé.";
            case "Bu kişiyle mesajlaşma engellendi." -> "Les messages avec cette personne sont bloqués.";
            case "Lumi'de mesajlaşmak için iki hesabın da birbirini takip etmesi gerekir." -> "Les deux comptes doivent se suivre pour échanger des messages sur Lumi.";
            case "Minder mesajı için aktif eşleşme gerekli." -> "Un match Minder actif est requis pour envoyer un message.";
            case "Mesaj göndermek için kişi ekli olmalı." -> "Ajoutez cette personne à vos contacts avant d’envoyer un message.";
            case "Yalnız kendi mesajını silebilirsin." -> "Vous pouvez uniquement supprimer vos propres messages.";
            // Call setup and call-ending messages. The 15 in the unanswered-call message is
            // literal text, and no timing runs here.
            case "Aramak için kişi veya Minder eşleşmesi olmalısınız." -> "Vous devez être contacts ou avoir un match Minder pour appeler.";
            case "Bu kişiyle arama yapılamıyor." -> "Vous ne pouvez pas appeler cette personne.";
            case "Sesli arama için Simple Voice Chat gerekli." -> "Simple Voice Chat est requis pour les appels vocaux.";
            case "Bu oyuncu şu anda çevrimdışı." -> "Ce joueur est actuellement hors ligne.";
            case "Zaten devam eden bir araman var." -> "Vous avez déjà un appel en cours.";
            case "Bu oyuncu şu anda meşgul." -> "Ce joueur est actuellement occupé.";
            case "Kabul edilecek bir arama yok." -> "Il n’y a aucun appel à accepter.";
            case "Cevapsız arama." -> "Appel manqué.";
            case "Aramaya 15 saniye içinde cevap verilmedi." -> "L’appel n’a pas reçu de réponse dans les 15 secondes.";
            case "Arayan oyuncu artık çevrimiçi değil." -> "L’appelant n’est plus en ligne.";
            case "Görüşme başladı." -> "Appel démarré.";
            case "Arama reddedildi." -> "Appel refusé.";
            case "Telefon görüşmesi kesildi." -> "Appel téléphonique interrompu.";
            case "Karşı taraf ayrıldığı için görüşme sona erdi." -> "L’appel s’est terminé car l’autre joueur est parti.";
            // Post publishing and deletion results for the social apps.
            case "Gönderi görseli çok büyük." -> "L’image de la publication est trop grande.";
            case "Lumi gönderisi için fotoğraf gerekli." -> "Une photo est requise pour une publication Lumi.";
            case "Lumi gönderisi paylaşıldı." -> "Publication Lumi partagée.";
            case "Story için fotoğraf gerekli." -> "Une photo est requise pour une story.";
            case "Story paylaşıldı." -> "Story partagée.";
            case "Gönderi boş olamaz." -> "La publication ne peut pas être vide.";
            case "X gönderisi paylaşıldı." -> "Publication X partagée.";
            case "Bilinmeyen sosyal medya uygulaması." -> "Application de réseau social inconnue.";
            case "Bu oyuncuyla sosyal etkileşim engellendi." -> "Les interactions sociales avec ce joueur sont bloquées.";
            case "Lumi gönderisi silindi." -> "Publication Lumi supprimée.";
            case "Yalnızca kendi Lumi gönderini silebilirsin." -> "Vous pouvez uniquement supprimer votre propre publication Lumi.";
            case "X gönderisi silindi." -> "Publication X supprimée.";
            case "Yalnızca kendi X gönderini silebilirsin." -> "Vous pouvez uniquement supprimer votre propre publication X.";
            case "Bu oyuncunun sosyal profili bulunamadı." -> "Le profil social de ce joueur est introuvable.";
            case "Bu oyuncu Minder'da kullanılamıyor." -> "Ce joueur n’est pas disponible sur Minder.";
            // Voice-chat availability errors. The French keeps the Simple Voice Chat name
            // unchanged.
            case "Simple Voice Chat yüklü değil veya sunucuda aktif değil." -> "Simple Voice Chat n’est pas installé ou actif sur le serveur.";
            case "Sesli arama başlatılamadı." -> "L’appel vocal n’a pas pu être démarré.";
            case "Simple Voice Chat bu oyuncuda yüklü değil." -> "Simple Voice Chat n’est pas installé chez ce joueur.";
            case "Bu oyuncu Simple Voice Chat sunucusuna bağlı değil." -> "Ce joueur n’est pas connecté au serveur Simple Voice Chat.";
            case "Bu oyuncunun Simple Voice Chat bağlantısı devre dışı." -> "La connexion Simple Voice Chat de ce joueur est désactivée.";
            case "Geçersiz telefon görüşmesi." -> "Appel téléphonique invalide.";
            // Three near-identical busy messages are matched separately. Each differs in who is
            // already on a call.
            case "Oyunculardan biri zaten telefon görüşmesinde." -> "L’un des joueurs est déjà en appel téléphonique.";
            case "İlk oyuncu zaten telefon görüşmesinde." -> "Le premier joueur est déjà en appel téléphonique.";
            case "İkinci oyuncu zaten telefon görüşmesinde." -> "Le deuxième joueur est déjà en appel téléphonique.";
            // Fixed display names. The second one gives the same French as the bullet key in text.
            case "BlockGram kullanıcısı" -> "Utilisateur Lumi";
            case "Minecraft oyuncusu • X kullanıcısı" -> "Joueur Minecraft • utilisateur X";
            // Pattern fallbacks for messages that carry a name or a number. Each branch yields as
            // soon as it matches, so branch order decides which pattern applies when more than one
            // could.
            default -> {
                // A message must both start with the prefix and end with the suffix. The text
                // between them is taken as the number of seconds, copied as written and not
                // parsed. For example, "Yeni bir gönderi paylaşmak için 30 saniye bekle." becomes
                // "Attendez 30 secondes avant de partager une autre publication."
                if (raw.startsWith("Yeni bir gönderi paylaşmak için ") && raw.endsWith(" saniye bekle.")) {
                    String seconds = raw.substring("Yeni bir gönderi paylaşmak için ".length(),
                            raw.length() - " saniye bekle.".length());
                    yield "Attendez " + seconds + " secondes avant de partager une autre publication.";
                }
                // Everything after the prefix is appended to the French lead-in unchanged. For
                // example, "Yeni bir eşleşmen var: PlayerOne" becomes "Vous avez un nouveau match
                // : PlayerOne".
                if (raw.startsWith("Yeni bir eşleşmen var: ")) {
                    yield "Vous avez un nouveau match : " + raw.substring("Yeni bir eşleşmen var: ".length());
                }
                // This must come before the plain " aranıyor..." check, because that shorter
                // suffix also ends this message. For "PlayerOne görüntülü aranıyor...", this
                // branch yields "Appel vidéo vers PlayerOne...". If the order were swapped, the
                // result would be "Appel vers PlayerOne görüntülü...".
                if (raw.endsWith(" görüntülü aranıyor...")) {
                    yield "Appel vidéo vers " + raw.substring(0, raw.length() - " görüntülü aranıyor...".length()) + "...";
                }
                // The name is everything before the suffix, so "PlayerOne aranıyor..." becomes
                // "Appel vers PlayerOne...". The suffix starts with a space, so the name has no
                // trailing space.
                if (raw.endsWith(" aranıyor...")) {
                    yield "Appel vers " + raw.substring(0, raw.length() - " aranıyor...".length()) + "...";
                }
                // Everything before the suffix is kept as the caller's name, and the French ending
                // is appended, so "PlayerOne seni görüntülü arıyor." becomes "PlayerOne vous
                // appelle en vidéo.".
                if (raw.endsWith(" seni görüntülü arıyor.")) {
                    yield raw.substring(0, raw.length() - " seni görüntülü arıyor.".length()) + " vous appelle en vidéo.";
                }
                // The suffix in the previous branch does not end with this one, so the two do not
                // compete. "PlayerOne seni arıyor." becomes "PlayerOne vous appelle.".
                if (raw.endsWith(" seni arıyor.")) {
                    yield raw.substring(0, raw.length() - " seni arıyor.".length()) + " vous appelle.";
                }
                // The name part before the suffix is kept and the French ending " a refusé
                // l’appel." is appended.
                if (raw.endsWith(" aramayı reddetti.")) {
                    yield raw.substring(0, raw.length() - " aramayı reddetti.".length()) + " a refusé l’appel.";
                }
                // Same suffix swap, giving "<name> a terminé l’appel.".
                if (raw.endsWith(" görüşmeyi sonlandırdı.")) {
                    yield raw.substring(0, raw.length() - " görüşmeyi sonlandırdı.".length()) + " a terminé l’appel.";
                }
                // Follow-request notices. The Turkish suffixes here have no trailing period, and
                // neither do the French endings.
                if (raw.endsWith(" takip isteği gönderdi")) {
                    yield raw.substring(0, raw.length() - " takip isteği gönderdi".length()) + " vous a envoyé une demande d’abonnement";
                }
                // The accepted-request notice uses a separate suffix and gives "<name> a accepté
                // votre demande d’abonnement".
                if (raw.endsWith(" takip isteğini kabul etti")) {
                    yield raw.substring(0, raw.length() - " takip isteğini kabul etti".length()) + " a accepté votre demande d’abonnement";
                }
                // The repost suffix is checked before the plain share suffix, which does not end
                // this message, so each keeps its own French ending.
                if (raw.endsWith(" gönderini yeniden paylaştı")) {
                    yield raw.substring(0, raw.length() - " gönderini yeniden paylaştı".length()) + " a republié votre publication";
                }
                // The plain share suffix gives "<name> a partagé votre publication".
                if (raw.endsWith(" gönderini paylaştı")) {
                    yield raw.substring(0, raw.length() - " gönderini paylaştı".length()) + " a partagé votre publication";
                }
                // Post-like notice, giving "<name> a aimé votre publication".
                if (raw.endsWith(" gönderini beğendi")) {
                    yield raw.substring(0, raw.length() - " gönderini beğendi".length()) + " a aimé votre publication";
                }
                // Comment notice, giving "<name> a commenté votre publication".
                if (raw.endsWith(" gönderine yorum yaptı")) {
                    yield raw.substring(0, raw.length() - " gönderine yorum yaptı".length()) + " a commenté votre publication";
                }
                // Reply-to-post notice. The reply-to-comment suffix below differs in its first
                // word, so the two never match the same message.
                if (raw.endsWith(" gönderine yanıt verdi")) {
                    yield raw.substring(0, raw.length() - " gönderine yanıt verdi".length()) + " a répondu à votre publication";
                }
                // Reply-to-comment notice, giving "<name> a répondu à votre commentaire".
                if (raw.endsWith(" yorumuna yanıt verdi")) {
                    yield raw.substring(0, raw.length() - " yorumuna yanıt verdi".length()) + " a répondu à votre commentaire";
                }
                // Comment-like and reply-like notices use distinct suffixes and give "a aimé votre
                // commentaire" and "a aimé votre réponse" respectively.
                if (raw.endsWith(" yorumunu beğendi")) {
                    yield raw.substring(0, raw.length() - " yorumunu beğendi".length()) + " a aimé votre commentaire";
                }
                if (raw.endsWith(" yanıtını beğendi")) {
                    yield raw.substring(0, raw.length() - " yanıtını beğendi".length()) + " a aimé votre réponse";
                }
                // No exact case and no pattern matched, so the original message is returned
                // unchanged.
                yield raw;
            }
        };
    }
}
