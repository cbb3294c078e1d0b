/*
 * Turns phone interface text into German. text looks up a German string by exact match on the
 * English source text and falls back to that English text when there is no entry. The Turkish
 * source text matters only for a few English words whose German depends on the Turkish wording the
 * caller started from. network handles server messages that arrive in Turkish: it tries a table of
 * whole sentences, then an ordered list of prefix and suffix templates that carry a name or number
 * into a German sentence, and otherwise returns its input unchanged. Both methods are static, keep
 * no state and never return null.
 */
package com.syvatro.newphone.client.settings;

/**
 * Package-private and final with only static members, so only classes in the same package can
 * reach its two lookups. There are no fields, so no call can affect the result of another.
 */
final class PhoneGermanTranslations {
    /**
     * The only constructor is private and empty, so no instance can be created. None is needed,
     * because both lookups are static and read nothing but their arguments.
     */
    private PhoneGermanTranslations() {
    }

    /**
     * Returns the German text for one piece of interface text. The English argument is the lookup
     * key. The Turkish argument matters only for the five English keys Home, Post, Back, Call and
     * Saved, where it chooses between German variants. Any English text not listed comes back
     * unchanged, so an untranslated label shows in English instead of failing. For example,
     * text("x", "Transfer fee") returns "Überweisungsgebühr", while text("x", "Some new label")
     * returns "Some new label".
     */
    static String text(String turkish, String english) {
        // Turns a null Turkish text into the empty string. The five context-sensitive arms call
        // equals on a literal, so an empty tr fails every comparison and yields the fallback
        // German. For example, text(null, "Back") gives "Zurück".
        String tr = turkish == null ? "" : turkish;
        // This step is required, because a switch on a null String throws NullPointerException.
        // With it, text(tr, null) reaches the empty-string arm and returns "" instead of null or
        // an exception.
        String en = english == null ? "" : english;
        // Matching is exact. Case, punctuation, the ellipsis character and leading or trailing
        // spaces all count, and nothing is trimmed. Java rejects duplicate case labels at compile
        // time, so each key appears once, and adding a key that already exists breaks the build
        // instead of silently shadowing the older entry. Arm order has no effect on the result;
        // the arms are grouped by feature only to make them easier to read.
        return switch (en) {
            // These are the bank transfer labels. If a caller changes its English wording, the old
            // key here stops matching and the label falls through to the English default, so any
            // wording change at a call site needs a matching edit in this table.
            case "Transfer fee" -> "Überweisungsgebühr";
            case "Total debit" -> "Gesamtbelastung";
            // Status sentences like this one are whole keys. A caller that adds a reason or a name
            // to the sentence gets the English default back, because no part of a key is ever
            // matched on its own.
            case "Online recipient required" -> "Empfänger muss online sein";
            // The group chat entries start here. The short key "Group" and the longer sentences
            // that contain the word are independent entries; each sentence is translated only by
            // its own whole-sentence key, never by combining smaller entries.
            case "Group" -> "Gruppe";
            case "Access" -> "Zugriff";
            // A multi-line arm only wraps the German value. The key is the single literal before
            // the arrow and must equal the caller's sentence character for character, including
            // the final period.
            case "Only eligible contacts can join the group. Check blocked players." ->
                    "Nur geeignete Kontakte können beitreten. Gesperrte Spieler prüfen.";
            case "Only the group admin can do this." -> "Nur der Gruppenadministrator kann dies tun.";
            case "Cannot add this player. Check your contacts and blocked players." ->
                    "Spieler kann nicht hinzugefügt werden. Kontakte und Sperren prüfen.";
            // The key has an en dash between 1 and 40, and the German keeps it; input written with
            // an ASCII hyphen would not match. The limits in this and similar messages are plain
            // text, so a changed limit needs both the key and its German updated here.
            case "Group name must be 1–40 characters." -> "Gruppenname muss 1–40 Zeichen lang sein.";
            case "Could not complete the group action." -> "Gruppenaktion konnte nicht abgeschlossen werden.";
            case "Post updated." -> "Beitrag aktualisiert.";
            case "Could not share the Lumi post." -> "Lumi-Beitrag konnte nicht geteilt werden.";
            case "Could not read the photo data." -> "Fotodaten konnten nicht gelesen werden.";
            // The German path "Einstellungen > Meine Beiträge" repeats the German this table gives
            // for the Settings and My posts entries. If either of those translations is renamed,
            // this sentence should be changed to match.
            case "Profile full (50 posts). Delete a post or archive it in Settings > My posts." ->
                    "Profil voll (50 Beiträge). Beitrag löschen oder unter Einstellungen > Meine Beiträge archivieren.";
            case "NOTIFICATIONS" -> "BENACHRICHTIGUNGEN";
            // This key has two spaces after the square symbol and ends with a space. A separate
            // arm further down handles the one-space version. Both return German with a single
            // space and keep the trailing space, so text appended to the result stays separated.
            case "▣  Joined " -> "▣ Beigetreten ";
            // Keys that start or end with spaces are fragments that get joined to other text. The
            // German keeps the spaces on the same sides, so the joined text keeps its spacing in
            // either language.
            case " BLOCKS  •  " -> " BLÖCKE  •  ";
            case "CONTACTS" -> "KONTAKTE";
            // Lower-case "selected" with a leading space is a separate key from "Selected" and
            // from the "Selected: " prefix. This one yields a capitalised "Ausgewählt" after the
            // space.
            case " selected" -> " Ausgewählt";
            case "Choose photo" -> "Foto auswählen";
            // Identity entries like this one return the same string the default arm would. They
            // only record that the word was checked and kept as it is in German.
            case "ONLINE" -> "ONLINE";
            // This key is written with unicode escapes and is a different string from the plain
            // "Message…" key further down. Each one matches only input with exactly its own
            // characters, and both return the same German.
            case "Message\u00e2\u20ac\u00a6" -> "Nachricht…";
            case "Selected: " -> "Ausgewählt: ";
            // Same pattern as above: this escaped key and the plain "Write a message…" key below
            // are distinct strings, and both lead to "Nachricht schreiben…".
            case "Write a message\u00e2\u20ac\u00a6" -> "Nachricht schreiben…";
            case "No photos yet" -> "Noch keine Fotos";
            // This key ends with a period. The bank messages further down have a separate key
            // without the period, and each returns German with the same punctuation as its key.
            case "Lightman's Currency is unavailable." -> "Lightman's Currency ist nicht verfügbar.";
            case "PHOTOS" -> "FOTOS";
            case "Confirm?" -> "Bestätigen?";
            case "♡ Save" -> "♡ Speichern";
            case "Send  ↵" -> "Senden  ↵";
            case "Available: " -> "Verfügbar: ";
            // The key ends in a colon and a space, so whatever the caller appends after the
            // returned prefix stays separated from it. The German keeps the same colon and space.
            case "Calendar reminder — Minecraft day: " -> "Erinnerung — Minecraft-Tag: ";
            case "Voice message" -> "Sprachnachricht";
            // Voice-message and send-queue errors follow. Several sentences share their first
            // clause, such as the two "Sending was interrupted" variants, but each is matched as a
            // whole, so the retry wording shown depends on which exact sentence is passed in.
            case "Sending was interrupted. Tap to retry." -> "Senden unterbrochen. Zum Wiederholen tippen.";
            case "Could not read pending messages; files were preserved." ->
                    "Ausstehende Nachrichten nicht lesbar; Dateien wurden aufbewahrt.";
            case "Connection is not ready. Try again." -> "Verbindung noch nicht bereit. Erneut versuchen.";
            case "Could not save locally. Check free space and retry." ->
                    "Lokales Speichern fehlgeschlagen. Freien Speicher prüfen und erneut versuchen.";
            case "Save queue is busy. Try again." -> "Speicherwarteschlange belegt. Erneut versuchen.";
            case "Could not read the locally saved recording." -> "Lokale Aufnahme konnte nicht gelesen werden.";
            case "Processing queue is busy. Try again." -> "Verarbeitungswarteschlange belegt. Erneut versuchen.";
            case "You are no longer a member of this group." -> "Du bist kein Mitglied dieser Gruppe mehr.";
            case "Sending was interrupted. Your recording is saved; retry." ->
                    "Senden unterbrochen. Aufnahme gespeichert; erneut versuchen.";
            case "No server acknowledgement. Your recording is saved; retry." ->
                    "Keine Serverbestätigung. Aufnahme gespeichert; erneut versuchen.";
            // The delivery status labels follow. "Saving…" uses the single ellipsis character; the
            // "Saving..." key with three periods is a separate arm that returns the same German.
            case "Saving…" -> "Speichern…";
            case "Queued…" -> "In Warteschlange…";
            case "Sending…" -> "Senden…";
            case "Failed · tap to retry" -> "Fehlgeschlagen · zum Wiederholen tippen";
            // "Read" and "Delivered" also appear inside longer keys such as "Read by everyone" and
            // "Read ✓✓". Each longer string has its own arm, so a composite status is never built
            // from the shorter entries.
            case "Read by everyone" -> "Von allen gelesen";
            case "Delivered to everyone" -> "An alle zugestellt";
            case "Read" -> "Gelesen";
            case "Delivered" -> "Zugestellt";
            case "Sent to server" -> "An Server gesendet";
            // The number 50 is literal text in both languages. The related 50-post limit sentences
            // elsewhere in the table are separate keys, and each needs the same edit if the limit
            // changes.
            case "You have 50 active posts. Archive a post to make room." ->
                    "Du hast 50 aktive Beiträge. Archiviere einen, um Platz zu schaffen.";
            case "Press X to open" -> "X zum Öffnen drücken";
            case "Airplane" -> "Flugmodus";
            case "New notification" -> "Neue Benachrichtigung";
            case "Locked" -> "Gesperrt";
            case "Unlock to continue." -> "Zum Fortfahren entsperren.";
            case "QUICK SWITCH" -> "SCHNELLWECHSEL";
            case "Your notifications appear here." -> "Hier erscheinen deine Benachrichtigungen.";
            case "Swipe up or press SPACE" -> "Nach oben wischen oder LEERTASTE drücken";
            case "Unlock  ↑" -> "Entsperren  ↑";
            // "Admin Panel" and "Admin" are unrelated keys with different German, "Verwaltung" and
            // "Administrator", because matching never looks at part of a key.
            case "Admin Panel" -> "Verwaltung";
            case "Trends for you" -> "Trends für dich";
            case "Trends appear as people post hashtags." -> "Trends entstehen durch gepostete Hashtags.";
            case " people talking" -> " Personen diskutieren";
            case "Who to follow" -> "Wem folgen";
            case "Search results" -> "Suchergebnisse";
            case "No players found" -> "Keine Spieler gefunden";
            case "Popular posts" -> "Beliebte Beiträge";
            // "All" and "Everyone" both become "Alle", so two different English labels can show
            // the same German. "Currency: All" has its own whole-string arm and is not built from
            // this one.
            case "All" -> "Alle";
            case " new" -> " neu";
            case "Your X activity will appear here." -> "Hier erscheint deine X-Aktivität.";
            case "No posts in your following feed yet" -> "Noch keine Beiträge von gefolgten Personen";
            // Case matters. An upper-case key matches only upper-case input, so the form that
            // actually reaches this method decides whether it is translated; "GPS NAVIGATION" and
            // any mixed-case spelling are not interchangeable.
            case "POLICE GPS" -> "POLIZEI-GPS";
            case "AMBULANCE GPS" -> "RETTUNGSWAGEN-GPS";
            case "GPS NAVIGATION" -> "GPS-NAVIGATION";
            case "LIVE UNIT ROUTE" -> "LIVE-ROUTE DER EINHEIT";
            case "X: OPEN FULL MAP" -> "X: VOLLSTÄNDIGE KARTE ÖFFNEN";
            case "Trade request" -> "Tauschanfrage";
            case "Minecraft time" -> "Minecraft-Zeit";
            case "Real time" -> "Echte Uhrzeit";
            case "My Photo" -> "Mein Foto";
            case "Separate" -> "Getrennt";
            // The audio recording and playback errors follow. Each sentence is its own key, so
            // shortening or rewording one at the call site loses its German until the key here is
            // updated.
            case "Could not open microphone or recording was interrupted." ->
                    "Mikrofon nicht verfügbar oder Aufnahme unterbrochen.";
            case "Recording too short. Hold a little longer." -> "Aufnahme zu kurz. Etwas länger gedrückt halten.";
            case "Could not play audio. Check your audio device and tap again." ->
                    "Wiedergabe fehlgeschlagen. Audiogerät prüfen und erneut tippen.";
            case "Could not decode the recording. Tap again." -> "Aufnahme nicht lesbar. Erneut tippen.";
            case "Download failed. Tap again." -> "Download fehlgeschlagen. Erneut tippen.";
            case "Voice upload was interrupted. Your recording is saved; retry." ->
                    "Sprachupload unterbrochen. Aufnahme gespeichert; erneut versuchen.";
            case "Voice download timed out. Tap again." -> "Sprachdownload-Zeitlimit überschritten. Erneut tippen.";
            case "Audio device is not responding. Try again." -> "Audiogerät antwortet nicht. Erneut versuchen.";
            case "Microphone is not responding. Try again." -> "Mikrofon antwortet nicht. Erneut versuchen.";
            case "Audio device is busy. Wait a moment and retry." ->
                    "Audiogerät belegt. Kurz warten und erneut versuchen.";
            case "No new activity" -> "Keine neue Aktivität";
            // "Unmute" comes before "Mute", but the order has no influence, because each label is
            // compared for exact equality rather than by prefix or containment.
            case "Unmute" -> "Ton einschalten";
            case "Mute" -> "Stummschalten";
            case "Tap to retry" -> "Zum Wiederholen tippen";
            case "New group" -> "Neue Gruppe";
            case "Group info" -> "Gruppeninfo";
            case "Create" -> "Erstellen";
            case "You are no longer a member" -> "Du bist kein Mitglied mehr";
            case "A name. A shared conversation." -> "Ein Name. Ein gemeinsames Gespräch.";
            case "Change photo" -> "Foto ändern";
            // " members" and " members · group info" are different keys. The longer one is
            // translated only when the whole string, middle dot included, is passed in; otherwise
            // the caller gets the English back.
            case " members" -> " Mitglieder";
            case "Group name" -> "Gruppenname";
            case "ADD MEMBER" -> "MITGLIED HINZUFÜGEN";
            case "MEMBERS" -> "MITGLIEDER";
            case "No contacts to add" -> "Keine Kontakte zum Hinzufügen";
            case "Add contacts in Messages > Requests." -> "Kontakte unter Nachrichten > Anfragen hinzufügen.";
            // "Admin" alone gives "Administrator". The combined "You · Admin" label has its own
            // arm that gives "Du · Administrator", so it does not depend on two separate lookups.
            case "Admin" -> "Administrator";
            case "You · Admin" -> "Du · Administrator";
            case "Only selected contacts will be added." -> "Nur ausgewählte Kontakte werden hinzugefügt.";
            case "Leave group" -> "Gruppe verlassen";
            case "Creating…" -> "Erstellen…";
            case "Leave this group?" -> "Diese Gruppe verlassen?";
            case "Remove this member?" -> "Dieses Mitglied entfernen?";
            case "Access to group history will end." -> "Der Zugriff auf den Gruppenverlauf endet.";
            case "The next member becomes admin." -> "Das nächste Mitglied wird Administrator.";
            case "Yes, continue" -> "Ja, fortfahren";
            case "Enter a valid group name." -> "Gültigen Gruppennamen eingeben.";
            case "Select at least one contact." -> "Mindestens einen Kontakt auswählen.";
            case "This group is unavailable" -> "Diese Gruppe ist nicht verfügbar";
            case " members · group info" -> " Mitglieder · Gruppeninfo";
            case "Your conversation starts here" -> "Dein Gespräch beginnt hier";
            case "Say hello to your group." -> "Sag deiner Gruppe Hallo.";
            case "Loading photo…" -> "Foto wird geladen…";
            case " photos · scroll" -> " Fotos · scrollen";
            case "Add a caption (optional)" -> "Beschreibung hinzufügen (optional)";
            case "Set group photo" -> "Gruppenfoto festlegen";
            case "Could not prepare photo." -> "Foto konnte nicht vorbereitet werden.";
            case "My posts" -> "Meine Beiträge";
            // Another place where the 50-post limit is literal text, independent of the other
            // sentences that mention it.
            case "50 active posts per app. Archives are private." -> "50 aktive Beiträge pro App. Archive sind privat.";
            case "Archive" -> "Archivieren";
            case "Restore" -> "Wiederherstellen";
            case "Voice note" -> "Sprachnotiz";
            // Upper-case recorder states. "RECORDING" and "VOICE NOTE" do not share arms with
            // mixed-case forms such as "Voice note", which has its own entry.
            case "RECORDING" -> "AUFNAHME";
            case "PREPARING" -> "VORBEREITUNG";
            case "VOICE NOTE" -> "SPRACHNOTIZ";
            case "READY TO RECORD" -> "BEREIT ZUR AUFNAHME";
            case "Release to finish" -> "Zum Beenden loslassen";
            case "Preparing your voice note" -> "Sprachnotiz wird vorbereitet";
            case "Listen before sending" -> "Vor dem Senden anhören";
            case "Touch and hold to record" -> "Zum Aufnehmen gedrückt halten";
            case "Hold to record" -> "Zum Aufnehmen halten";
            case "Stop" -> "Stopp";
            case "Listen" -> "Anhören";
            case "Search players" -> "Spieler suchen";
            case "Search name or UUID" -> "Name oder UUID suchen";
            case "Access denied" -> "Zugriff verweigert";
            case "Manage your community" -> "Verwalte deine Gemeinschaft";
            case "PLAYERS" -> "SPIELER";
            // "RESTRICTED", "Banned" and "Locked" all return "Gesperrt", so German text cannot be
            // mapped back to a single English key. Any comparison between labels has to use the
            // English before translation.
            case "RESTRICTED" -> "GESPERRT";
            case "Find" -> "Suchen";
            case "Updating…" -> "Aktualisieren…";
            case "Select to manage" -> "Zum Verwalten auswählen";
            case "Loading players" -> "Spieler werden geladen";
            case "Player management" -> "Spielerverwaltung";
            case "APP ACCESS" -> "APP-ZUGRIFF";
            case "Banned" -> "Gesperrt";
            case "Allowed" -> "Erlaubt";
            // "Unban" and "Unblock" both return "Entsperren", which is also the German in the
            // arrow label "Unlock  ↑". That label has its own key, with two spaces before the
            // arrow.
            case "Unban" -> "Entsperren";
            case "Protected" -> "Geschützt";
            case "Ban" -> "Sperren";
            case "Panel access" -> "Panel-Zugriff";
            // OP is kept unchanged inside the German sentence, as it is in the other sentences
            // that mention it.
            case "OP is managed by the server" -> "OP wird vom Server verwaltet";
            case "Moderator · manages app bans" -> "Moderator · verwaltet App-Sperren";
            case "Player · no panel access" -> "Spieler · kein Panel-Zugriff";
            case "Remove moderator" -> "Moderator entfernen";
            case "Appoint moderator" -> "Moderator ernennen";
            case "Only OP can change assignments" -> "Nur OP kann Rollen ändern";
            case "Back to players" -> "Zurück zu Spielern";
            case "Waiting for the server…" -> "Warten auf Server…";
            case "Changes saved" -> "Änderungen gespeichert";
            case "Details changed. Review and try again." -> "Details geändert. Prüfen und erneut versuchen.";
            case "Denied. Check your permissions." -> "Verweigert. Berechtigungen prüfen.";
            case "Player not found. Refresh the list." -> "Spieler nicht gefunden. Liste aktualisieren.";
            case "No response. Refresh to check the result." -> "Keine Antwort. Zum Prüfen aktualisieren.";
            case "Permissions synced with the server" -> "Berechtigungen mit Server synchronisiert";
            case "Unable to complete. Try again." -> "Abschluss fehlgeschlagen. Erneut versuchen.";
            case "Apply this change to this player?" -> "Änderung auf diesen Spieler anwenden?";
            case "Apply" -> "Anwenden";
            case "Moderator" -> "Moderator";
            case "Checking access" -> "Zugriff wird geprüft";
            // Here the German value is longer than the key and adds words of its own. The German
            // texts are often longer than their English keys, so the room given to a label has to
            // fit the German form.
            case "You are banned" -> "Du bist für diese App gesperrt";
            case "Talk to an admin." -> "Wende dich an einen Administrator.";
            case "Back to home" -> "Zurück zum Start";
            case "Your following feed is empty" -> "Dein Folge-Feed ist leer";
            case "Posts from people you follow appear here" -> "Hier erscheinen Beiträge von gefolgten Personen";
            case "You won" -> "Du hast gewonnen";
            case "Hold to ear" -> "Ans Ohr halten";
            case "Search apps" -> "Apps suchen";
            case "Clear Night" -> "Klare Nacht";
            case "Change PIN" -> "PIN ändern";
            case "Add contact" -> "Kontakt hinzufügen";
            case "Search conversations" -> "Gespräche suchen";
            case "Phone Model" -> "Telefonmodell";
            case "Your phone. A new look." -> "Dein Telefon. Ein neuer Look.";
            case "Add Music" -> "Musik hinzufügen";
            case "Add your own music" -> "Eigene Musik hinzufügen";
            case "Choose an audio file from your device" -> "Audiodatei von deinem Gerät auswählen";
            case "File requirements" -> "Dateianforderungen";
            case "Supported types" -> "Unterstützte Formate";
            case "Maximum file size" -> "Maximale Dateigröße";
            case "Maximum duration" -> "Maximale Dauer";
            // "7 minutes" is fixed text. If the duration changes, the key and its German have to
            // change together; any other duration passed in falls through to the English default.
            case "7 minutes" -> "7 Minuten";
            case "Audio channels" -> "Audiokanäle";
            case "Mono or stereo" -> "Mono oder Stereo";
            case "Choose music from files" -> "Musikdatei auswählen";
            case "The selected file stays on this device" -> "Die gewählte Datei bleibt auf diesem Gerät";
            case "Choose a music file" -> "Musikdatei wählen";
            case "Could not open the file picker" -> "Dateiauswahl konnte nicht geöffnet werden";
            // The music import errors follow. Each is a whole-sentence key, so a message that adds
            // a file name to the sentence would not match and would show in English.
            case "The file could not be read" -> "Datei konnte nicht gelesen werden";
            case "Track added" -> "Titel hinzugefügt";
            case "Could not add the track" -> "Titel konnte nicht hinzugefügt werden";
            case "Only OGG and WAV are supported" -> "Nur OGG und WAV werden unterstützt";
            // 50 MB is literal. The German keeps the same figure and unit, so both need updating
            // if the size limit shown to users changes.
            case "The file is larger than 50 MB" -> "Datei ist größer als 50 MB";
            case "The audio is too long to process" -> "Audio zu lang zur Verarbeitung";
            case "The audio file is invalid or unsupported" -> "Audiodatei ungültig oder nicht unterstützt";
            case "The track could not be copied to the library" ->
                    "Titel konnte nicht in die Bibliothek kopiert werden";
            case "Favorites" -> "Favoriten";
            case "Songs" -> "Lieder";
            case "Songs you like" -> "Lieder, die dir gefallen";
            case " favorites" -> " Favoriten";
            case "No favorites yet" -> "Noch keine Favoriten";
            case "Songs you heart will appear here" -> "Mit Herz markierte Lieder erscheinen hier";
            // The passcode keys are rendered with "PIN" in German, the same word used by the PIN
            // keys. Passcode and PIN labels therefore look the same in German, even though they
            // are distinct English keys.
            case "New Passcode" -> "Neue PIN";
            case "Passcode Changed" -> "PIN geändert";
            case "Choose a new 4-digit PIN" -> "Neue vierstellige PIN wählen";
            case "Contacts and messages were kept" -> "Kontakte und Nachrichten bleiben erhalten";
            case "Minecraft account and device preferences" -> "Minecraft-Konto und Geräteeinstellungen";
            case "MPhone account" -> "MPhone-Konto";
            case "No matching settings" -> "Keine passenden Einstellungen";
            case "Lock" -> "Sperre";
            case "Both" -> "Beide";
            case "Built-in" -> "Integriert";
            case "My Photos" -> "Meine Fotos";
            case "Applied" -> "Angewendet";
            // The YouTube and MCEF lines keep those names unchanged in German. Only the
            // surrounding words are translated, and each sentence is still matched as a whole.
            case "YouTube browser could not start" -> "YouTube-Browser konnte nicht starten";
            case "Preparing YouTube..." -> "YouTube wird vorbereitet...";
            case "MCEF is required for YouTube" -> "MCEF wird für YouTube benötigt";
            case "MCEF is completely optional." -> "MCEF ist vollständig optional.";
            case "All other phone features keep working without it." ->
                    "Alle anderen Telefonfunktionen funktionieren auch ohne MCEF.";
            case "Market" -> "Markt";
            case "My listings" -> "Meine Inserate";
            case "↔ Trade" -> "↔ Tausch";
            case "Cars" -> "Fahrzeuge";
            case "Houses" -> "Häuser";
            case "Items" -> "Gegenstände";
            case "Active" -> "Aktiv";
            case "Sold" -> "Verkauft";
            case "Expired" -> "Abgelaufen";
            case "Unavailable" -> "Nicht verfügbar";
            // "Review" becomes "In Prüfung", a status wording. A key has exactly one German value,
            // except the five keys that read tr, so every caller passing "Review" gets this status
            // wording.
            case "Review" -> "In Prüfung";
            case "Hi, I'm interested in your Marketplace listing: " ->
                    "Hallo, ich interessiere mich für dein Marketplace-Inserat: ";
            case "Listing published" -> "Inserat veröffentlicht";
            case "Listing updated" -> "Inserat aktualisiert";
            case "Listing removed" -> "Inserat entfernt";
            // The marketplace results and validation errors follow. The figures inside them, such
            // as 64 characters, 50 listings and 1,000 favourites, are only text, and the German
            // repeats each figure.
            case "Purchase successful. Receipt saved." -> "Kauf erfolgreich. Beleg gespeichert.";
            case "Insufficient Funds" -> "Unzureichendes Guthaben";
            case "Listing changed. Review the new details." -> "Inserat geändert. Neue Details prüfen.";
            case "You cannot buy your own listing." -> "Du kannst dein eigenes Inserat nicht kaufen.";
            case "This listing is no longer available." -> "Dieses Inserat ist nicht mehr verfügbar.";
            case "Contact the seller to arrange this sale." ->
                    "Kontaktiere den Verkäufer, um den Verkauf zu vereinbaren.";
            case "Payment needs server review. Do not pay again." ->
                    "Zahlung benötigt Serverprüfung. Nicht erneut zahlen.";
            case "Could not save. Check Purchases before retrying." ->
                    "Speichern fehlgeschlagen. Vor dem Wiederholen Käufe prüfen.";
            case "Enter a title (up to 64 characters)." -> "Titel mit höchstens 64 Zeichen eingeben.";
            case "Description or location is too long." -> "Beschreibung oder Ort zu lang.";
            // The rule about non-negative whole amounts appears here only as message text,
            // translated word for word.
            case "Enter a valid non-negative whole amount." -> "Gültigen nicht negativen Ganzzahlbetrag eingeben.";
            case "Select an available Bank currency." -> "Verfügbare Bankwährung auswählen.";
            case "Check your category and minimum/maximum price." -> "Kategorie und Mindest-/Höchstpreis prüfen.";
            case "Choose Cars, Houses, Items or Others." -> "Fahrzeuge, Häuser, Gegenstände oder Sonstiges wählen.";
            case "Remove formatting/control characters from the text." ->
                    "Formatierungs- und Steuerzeichen aus dem Text entfernen.";
            // The key writes the limit as "1,000" with a comma, and the German writes "1.000" with
            // a period, the German thousands separator. Input with "1000" and no separator would
            // not match.
            case "Favorite limit reached (1,000). Remove a saved listing." ->
                    "Favoritenlimit erreicht (1.000). Gespeichertes Inserat entfernen.";
            case "Photo unavailable or photo limit reached." -> "Foto nicht verfügbar oder Fotolimit erreicht.";
            case "Active listing limit reached (50)." -> "Limit aktiver Inserate erreicht (50).";
            case "Messaging this seller is blocked." -> "Nachrichten an diesen Verkäufer sind gesperrt.";
            case "You cannot change this listing." -> "Du kannst dieses Inserat nicht ändern.";
            case "Please wait a moment and try again." -> "Bitte kurz warten und erneut versuchen.";
            case "Bank account unavailable. Open Bank." -> "Bankkonto nicht verfügbar. Bank öffnen.";
            case "Choose a currency for price filters." -> "Währung für Preisfilter auswählen.";
            case "Request failed. Refresh and try again." ->
                    "Anfrage fehlgeschlagen. Aktualisieren und erneut versuchen.";
            case "Listing title" -> "Inserattitel";
            case "Describe what you are selling…" -> "Beschreibe dein Angebot…";
            case "Location (optional)" -> "Ort (optional)";
            case "Photo upload timed out. Select it again." -> "Foto-Upload-Zeitlimit überschritten. Erneut auswählen.";
            case "No reply yet. Check the same listing request." -> "Noch keine Antwort. Dieselbe Inseratanfrage prüfen.";
            case "Post a listing" -> "Inserat aufgeben";
            case "Edit listing" -> "Inserat bearbeiten";
            case "Find a buyer on your server" -> "Finde Käufer auf deinem Server";
            case "LISTING INFORMATION" -> "INSERATDATEN";
            case "↔ ITEM TRADING" -> "↔ GEGENSTANDSTAUSCH";
            // One of the longest keys. It spans several sentences and is matched as a single
            // string, so even a change in spacing between the sentences at the call site makes it
            // fall back to English.
            case "Describe the items you want. Players send offers; the trade completes when both approve." ->
                    "Beschreibe gewünschte Gegenstände. Spieler senden Angebote; beide müssen dem Tausch zustimmen.";
            case "No Bank account required." -> "Kein Bankkonto erforderlich.";
            case "PRICE & CURRENCY" -> "PREIS UND WÄHRUNG";
            case "Open Bank" -> "Bank öffnen";
            case "Enter a whole amount" -> "Ganzzahlbetrag eingeben";
            case "Price is in the smallest currency unit." -> "Preis wird in der kleinsten Währungseinheit angegeben.";
            case "DESCRIPTION & LOCATION" -> "BESCHREIBUNG UND ORT";
            // A lone ellipsis maps to itself, like the identity entries above.
            case "…" -> "…";
            case "Choose from Gallery · tap to remove" -> "Aus Galerie wählen · zum Entfernen tippen";
            case "↔ Item trades available" -> "↔ Gegenstandstausch verfügbar";
            case "Contact the seller to arrange a sale" -> "Kontaktiere den Verkäufer zum Vereinbaren des Verkaufs";
            case "Players can send trade requests on item listings." ->
                    "Spieler können bei Gegenstandsinseraten Tauschanfragen senden.";
            case "Publish when your listing is ready." -> "Veröffentliche dein fertiges Inserat.";
            case "Check request" -> "Anfrage prüfen";
            case "Publish listing" -> "Inserat veröffentlichen";
            case "Save changes" -> "Änderungen speichern";
            // "Minimum" and "Maximum" are the same words in German, so these arms return their
            // input, as the default would.
            case "Minimum" -> "Minimum";
            case "Maximum" -> "Maximum";
            case "Filters" -> "Filter";
            case "Find exactly what you need" -> "Finde genau das, was du brauchst";
            case "CATEGORY" -> "KATEGORIE";
            case "↔ TRADE LISTINGS" -> "↔ TAUSCHINSERATE";
            case "Item listings use mutual trade offers." -> "Gegenstandsinserate verwenden gegenseitige Tauschangebote.";
            case "PRICE RANGE" -> "PREISSPANNE";
            case "Currency: All" -> "Währung: Alle";
            case "SORT BY" -> "SORTIEREN NACH";
            case "Newest" -> "Neueste";
            case "Oldest" -> "Älteste";
            case "Lowest price" -> "Niedrigster Preis";
            case "Highest price" -> "Höchster Preis";
            case "Most viewed" -> "Meistgesehen";
            case "Favorites only" -> "Nur Favoriten";
            case "Apply filters" -> "Filter anwenden";
            case "Listing details" -> "Inseratdetails";
            case "A closer look at your next find" -> "Dein nächster Fund im Detail";
            case "Loading listing" -> "Inserat wird geladen";
            case "If this listing is unavailable, return to the market and try again." ->
                    "Ist das Inserat nicht verfügbar, kehre zum Markt zurück und versuche es erneut.";
            case "SELLER" -> "VERKÄUFER";
            case "Location not provided" -> "Kein Ort angegeben";
            case "DESCRIPTION" -> "BESCHREIBUNG";
            case "Send a trade request. Both players must be online." ->
                    "Sende eine Tauschanfrage. Beide Spieler müssen online sein.";
            case "Edit" -> "Bearbeiten";
            case "Pause" -> "Pausieren";
            case "Relist" -> "Erneut inserieren";
            case "Payment locked for server review." -> "Zahlung zur Serverprüfung gesperrt.";
            case "Only you can manage this listing." -> "Nur du kannst dieses Inserat verwalten.";
            case "♥ Saved" -> "♥ Gespeichert";
            case "Message seller" -> "Verkäufer anschreiben";
            case "↔ Send Trade" -> "↔ Tausch anfragen";
            case "Message the seller to arrange this sale." ->
                    "Schreibe dem Verkäufer, um den Verkauf zu vereinbaren.";
            case "Your Marketplace" -> "Dein Marketplace";
            case "Your listings, purchases and saved finds" -> "Deine Inserate, Käufe und gespeicherten Funde";
            case "MARKETPLACE ACCOUNT" -> "MARKETPLACE-KONTO";
            case "Purchases" -> "Käufe";
            case "My trades" -> "Meine Tausche";
            case "Your first find is waiting" -> "Dein erster Fund wartet";
            case "Your purchases and sales will appear here." -> "Hier erscheinen deine Käufe und Verkäufe.";
            case "Bought from " -> "Gekauft von ";
            case "Sold to " -> "Verkauft an ";
            case "Mark notifications read" -> "Benachrichtigungen als gelesen markieren";
            case "Search listings…" -> "Inserate suchen…";
            case "Your server's market · Buy, sell, explore" -> "Dein Servermarkt · Kaufen, verkaufen, entdecken";
            case "WALLET" -> "GELDBÖRSE";
            case "Filter" -> "Filtern";
            case "Loading listings…" -> "Inserate werden geladen…";
            case "No listings found" -> "Keine Inserate gefunden";
            case "Try a different category or filter. You can post the first listing." ->
                    "Andere Kategorie oder Filter versuchen. Du kannst das erste Inserat aufgeben.";
            case "+ Post a listing" -> "+ Inserat aufgeben";
            case " listings" -> " Inserate";
            case "NEW" -> "NEU";
            case "Manage" -> "Verwalten";
            case "Trade chat" -> "Tauschchat";
            case "Discuss your trade here." -> "Besprecht euren Tausch hier.";
            // "Waiting…" with the ellipsis and "Waiting" without it are separate keys with
            // separate German, "Warten…" and "Warten".
            case "Waiting…" -> "Warten…";
            case "Trade request sent." -> "Tauschanfrage gesendet.";
            case "Trade opened. Add your items." -> "Tausch geöffnet. Füge deine Gegenstände hinzu.";
            case "Offer changed. Approvals reset." -> "Angebot geändert. Zustimmungen zurückgesetzt.";
            case "Approved. Waiting for the other player." -> "Zugestimmt. Warten auf den anderen Spieler.";
            // The trade outcome sentences follow. Each describes one result as a full sentence, so
            // a result with new wording needs its own new arm.
            case "Trade complete. Items are delivered automatically." ->
                    "Tausch abgeschlossen. Gegenstände werden automatisch zugestellt.";
            case "Trade cancelled. Items return to your inventory automatically." ->
                    "Tausch abgebrochen. Gegenstände kehren automatisch ins Inventar zurück.";
            case "You cannot trade the phone you are using." ->
                    "Das gerade verwendete Telefon kann nicht getauscht werden.";
            case "Item delivered to your inventory." -> "Gegenstand ins Inventar zugestellt.";
            case "Inventory full. Your item remains safely stored." ->
                    "Inventar voll. Dein Gegenstand bleibt sicher verwahrt.";
            case "Offer or inventory changed. Refresh and select again." ->
                    "Angebot oder Inventar geändert. Aktualisieren und erneut auswählen.";
            case "One player already has an open trade." -> "Ein Spieler hat bereits einen offenen Tausch.";
            case "The other player must be online and have a phone." ->
                    "Der andere Spieler muss online sein und ein Telefon haben.";
            case "Trading is available for item listings only." ->
                    "Tausch ist nur bei Gegenstandsinseraten verfügbar.";
            // The limit of 8 item stacks is literal text, like the other limits in the table.
            case "You can offer up to 8 item stacks." -> "Du kannst bis zu 8 Gegenstandsstapel anbieten.";
            case "Make inventory space for your waiting items." -> "Schaffe Inventarplatz für wartende Gegenstände.";
            case "This item's data is too large to trade." -> "Gegenstandsdaten zu groß zum Tauschen.";
            case "The item's mod is unavailable. Custody is retained." ->
                    "Gegenstandsmod nicht verfügbar. Gegenstand bleibt verwahrt.";
            // A long, multi-clause status that is matched only as a whole. The German keeps the
            // same three parts, separated by the same punctuation.
            case "Trade storage needs verification. Custody journal retained; contact an admin." ->
                    "Tauschspeicher muss geprüft werden. Verwahrprotokoll erhalten; Administrator kontaktieren.";
            case "Trade ended. Returns arrive in your inventory automatically." ->
                    "Tausch beendet. Rückgaben gelangen automatisch ins Inventar.";
            case "Direct Sell was removed. Send a trade request." ->
                    "Direktverkauf wurde entfernt. Sende eine Tauschanfrage.";
            case "Trade request failed. Refresh." -> "Tauschanfrage fehlgeschlagen. Aktualisieren.";
            case "Message reply delayed. Check the conversation." -> "Nachrichtenantwort verzögert. Gespräch prüfen.";
            case "Reply delayed. Refresh and check the current trade." ->
                    "Antwort verzögert. Aktualisieren und aktuellen Tausch prüfen.";
            case "Trade" -> "Tausch";
            case "Marketplace · secure item trading" -> "Marketplace · sicherer Gegenstandstausch";
            case "Auto delivery" -> "Automatische Zustellung";
            case "Your offer" -> "Dein Angebot";
            case " · offer" -> " · Angebot";
            case "SELECT FROM YOUR INVENTORY" -> "AUS DEINEM INVENTAR WÄHLEN";
            case "Tap your own offer to return an item." ->
                    "Eigenes Angebot antippen, um einen Gegenstand zurückzunehmen.";
            case "Changing an offer resets both approvals." -> "Angebotsänderungen setzen beide Zustimmungen zurück.";
            case "Working…" -> "Verarbeitung…";
            case "Withdraw approval" -> "Zustimmung zurückziehen";
            case "Approve" -> "Zustimmen";
            case "Cancel trade" -> "Tausch abbrechen";
            case "✓ Ready" -> "✓ Bereit";
            case "Waiting" -> "Warten";
            case "This player wants to trade items with you." -> "Dieser Spieler möchte Gegenstände mit dir tauschen.";
            case "Request sent. Waiting for the player to accept." ->
                    "Anfrage gesendet. Warten auf Annahme durch den Spieler.";
            case "Accept trade" -> "Tausch annehmen";
            case "Cancel request" -> "Anfrage abbrechen";
            case "Trade completed" -> "Tausch abgeschlossen";
            case "Start a new trade" -> "Neuen Tausch starten";
            case "Tap Send Trade on an item listing. Both players must be online." ->
                    "Bei einem Gegenstandsinserat Tausch anfragen antippen. Beide Spieler müssen online sein.";
            case "Automatic delivery" -> "Automatische Zustellung";
            // The longest key in this group. Its German is a single value, so the two sentences
            // inside it cannot be translated or reused separately.
            case "Items go straight to your inventory. Make room if it is full; offline returns arrive on login." ->
                    "Gegenstände gelangen direkt ins Inventar. Bei vollem Inventar Platz schaffen; Offline-Rückgaben kommen beim Anmelden.";
            case "No items waiting" -> "Keine wartenden Gegenstände";
            case "Auto" -> "Automatisch";
            case "ADD TO OFFER" -> "ZUM ANGEBOT HINZUFÜGEN";
            case "Select all" -> "Alles auswählen";
            case "Add item" -> "Gegenstand hinzufügen";
            case "Added items remain in server custody until the trade ends." ->
                    "Hinzugefügte Gegenstände bleiben bis zum Tauschende beim Server verwahrt.";
            case "Are you sure?" -> "Bist du sicher?";
            case "YOU GIVE" -> "DU GIBST";
            case "No items" -> "Keine Gegenstände";
            case "YOU RECEIVE" -> "DU ERHÄLTST";
            case "Offer changed. Go back and review it." -> "Angebot geändert. Zurückgehen und prüfen.";
            case "You will give these items without receiving anything." ->
                    "Du gibst diese Gegenstände, ohne etwas zu erhalten.";
            case "The trade completes when both players approve." ->
                    "Der Tausch wird abgeschlossen, wenn beide Spieler zustimmen.";
            case "Yes, approve" -> "Ja, zustimmen";
            case "Go back" -> "Zurück";
            // This key has three ASCII periods, unlike the ellipsis character in "Saving…". Both
            // keys exist, and both return "Speichern…" with the ellipsis character.
            case "Saving..." -> "Speichern…";
            case "ACTIVE" -> "AKTIV";
            case "SOLD" -> "VERKAUFT";
            case "PURCHASES" -> "KÄUFE";
            case "AUTOMATIC DELIVERY" -> "AUTOMATISCHE ZUSTELLUNG";
            // Empty input lands here, including a null English text after the earlier null check,
            // and returns "". The default arm would return the same value, so this arm only makes
            // the empty case explicit.
            case "" -> "";
            case "Minecraft player • X user" -> "Minecraft-Spieler • X-Nutzer";
            case "Start a conversation" -> "Unterhaltung beginnen";
            case "Photo" -> "Foto";
            case "Location" -> "Standort";
            case "Lumi post" -> "Lumi-Beitrag";
            case "Lumi user" -> "Lumi-Nutzer";
            case "X Profile" -> "X-Profil";
            case "Profile" -> "Profil";
            case "Edit profile" -> "Profil bearbeiten";
            case "Requested" -> "Angefragt";
            // The one-space version of the Joined label; the two-space key near the top of the
            // table is a separate entry.
            case "▣ Joined " -> "▣ Beigetreten ";
            case "Followers" -> "Follower";
            case "No posts yet" -> "Noch keine Beiträge";
            case "No content in this tab yet" -> "Noch keine Inhalte in diesem Tab";
            case "Delete" -> "Löschen";
            case "Delete post?" -> "Beitrag löschen?";
            case "This action cannot be undone." -> "Diese Aktion kann nicht rückgängig gemacht werden.";
            case "Cancel" -> "Abbrechen";
            case "Write. Share. Connect." -> "Schreiben. Teilen. Verbinden.";
            // Photo labels that start with the square symbol and two spaces keep both in German.
            // The plain "Photo" key is a separate entry.
            case "▣  Photo" -> "▣  Foto";
            case "▣  Photo added" -> "▣  Foto hinzugefügt";
            case "What is happening?" -> "Was passiert gerade?";
            case "Explore" -> "Entdecken";
            case " wants to follow you" -> " möchte dir folgen";
            case "Show more" -> "Mehr anzeigen";
            case "◆ Saved" -> "◆ Gespeichert";
            case "◇ Save" -> "◇ Speichern";
            case "Photo not found" -> "Foto nicht gefunden";
            case "Add a photo to the post" -> "Foto zum Beitrag hinzufügen";
            case "Choose from gallery or take a photo now" -> "Aus Galerie wählen oder jetzt ein Foto aufnehmen";
            case "No photos in gallery" -> "Keine Fotos in der Galerie";
            case "◉  Open camera" -> "◉  Kamera öffnen";
            case "▣  Add selected" -> "▣  Auswahl hinzufügen";
            // Lower-case "now" is its own key; "Now" or "NOW" would fall through to English.
            case "now" -> "jetzt";
            case "TARGET  " -> "ZIEL  ";
            case " blocks" -> " Blöcke";
            case "CURRENT POSITION" -> "AKTUELLE POSITION";
            case "Replies" -> "Antworten";
            case "○ Reply" -> "○ Antworten";
            case "Send your reply" -> "Deine Antwort senden";
            case "Reply" -> "Antworten";
            // Two keys that differ only in the case of the letter p both return
            // "BlockPost-Profil".
            case "BlockPost Profile" -> "BlockPost-Profil";
            case "BlockPost profile" -> "BlockPost-Profil";
            case "Change avatar and cover photo" -> "Avatar und Titelbild ändern";
            case "Bio" -> "Bio";
            case "Tell people about yourself..." -> "Erzähle etwas über dich...";
            case "Save" -> "Speichern";
            // "Messages" and "News" both return "Nachrichten", another case where different
            // English labels share the same German.
            case "Messages" -> "Nachrichten";
            case "Contacts" -> "Kontakte";
            case "Journal" -> "Tagebuch";
            case "Calculator" -> "Taschenrechner";
            case "Tasks" -> "Aufgaben";
            case "Notes" -> "Notizen";
            case "Music" -> "Musik";
            case "Calendar" -> "Kalender";
            case "Clock" -> "Uhr";
            case "Camera" -> "Kamera";
            case "Gallery" -> "Galerie";
            case "Evidence" -> "Beweise";
            case "Store" -> "Shop";
            case "Bank" -> "Bank";
            case "Codex" -> "Kodex";
            case "Forums" -> "Foren";
            case "News" -> "Nachrichten";
            case "Settings" -> "Einstellungen";
            case "Phone" -> "Telefon";
            case "Social" -> "Sozial";
            case "Chat" -> "Chat";
            // The key ends with a dash and a space, and the returned prefix keeps both, so
            // appended text stays separated from it.
            case "GPS Location - " -> "GPS-Standort - ";
            case "World" -> "Welt";
            case "All Apps" -> "Alle Apps";
            case "Classic" -> "Klassisch";
            case "Off" -> "Aus";
            // "min", "m" and " min" with a leading space all give the abbreviation "Min."; only
            // the last one keeps a space in front.
            case "min" -> "Min.";
            // One of the five keys whose German depends on the Turkish source. text("Ana Ekran",
            // "Home") gives "Startbildschirm", text("Ana Sayfa", "Home") gives "Startseite", and
            // any other Turkish text, empty or null included, gives "Start". The comparisons are
            // exact and case-sensitive, so "ana ekran" gives "Start".
            case "Home" -> "Ana Ekran".equals(tr) ? "Startbildschirm" : "Ana Sayfa".equals(tr) ? "Startseite" : "Start";
            case "Search" -> "Suchen";
            case "Activity" -> "Aktivität";
            case "Alerts" -> "Benachrichtigungen";
            case "Me" -> "Ich";
            // Name-like labels are kept as they are, the same result the default arm would give.
            case "MPhone Video" -> "MPhone Video";
            case "MPhone Audio" -> "MPhone Audio";
            case "Unknown" -> "Unbekannt";
            case "Incoming video call" -> "Eingehender Videoanruf";
            case "Incoming call" -> "Eingehender Anruf";
            // A unit fragment with a leading space that gives " Sekunden", with the space kept.
            case " seconds" -> " Sekunden";
            case "Voice call" -> "Sprachanruf";
            case "Video call" -> "Videoanruf";
            case "Camera off" -> "Kamera aus";
            case "X  Full screen" -> "X  Vollbild";
            case "Recents" -> "Letzte Anrufe";
            case "Keypad" -> "Tastenfeld";
            case "Voice" -> "Sprache";
            case "No recent calls" -> "Keine letzten Anrufe";
            case "Add contacts from Messages" -> "Kontakte über Nachrichten hinzufügen";
            // This key has one space before the middle dot. The two-space variants further down
            // are separate keys and keep their two spaces in German.
            case " · Online" -> " · Online";
            case " · Offline" -> " · Offline";
            case "4-digit number" -> "4-stellige Nummer";
            case "Not in contacts" -> "Nicht in Kontakten";
            case "Add this player first" -> "Diesen Spieler zuerst hinzufügen";
            case "This player is blocked" -> "Dieser Spieler ist blockiert";
            case "Simple Voice Chat unavailable" -> "Simple Voice Chat nicht verfügbar";
            case "Missed" -> "Verpasst";
            case "Declined" -> "Abgelehnt";
            case "No answer" -> "Keine Antwort";
            case "Busy" -> "Besetzt";
            case "Offline" -> "Offline";
            case "Cancelled" -> "Abgebrochen";
            case "Interrupted" -> "Unterbrochen";
            case "Completed" -> "Abgeschlossen";
            case "MPhone Security" -> "MPhone-Sicherheit";
            case "Create Passcode" -> "PIN erstellen";
            case "Confirm Passcode" -> "PIN bestätigen";
            case "Passcode Saved" -> "PIN gespeichert";
            case "Choose a 4-digit PIN" -> "Wähle eine 4-stellige PIN";
            case "Enter the same PIN again" -> "Gib dieselbe PIN erneut ein";
            case "Your MPhone is protected" -> "Dein MPhone ist geschützt";
            case "PINs did not match" -> "PINs stimmen nicht überein";
            case "Could not save PIN" -> "PIN konnte nicht gespeichert werden";
            case "Contact" -> "Kontakt";
            case "Message" -> "Nachricht";
            case "Video" -> "Video";
            case "Remove from contacts" -> "Aus Kontakten entfernen";
            case "Block player" -> "Spieler blockieren";
            case "Blocking removes the contact and stops calls/messages" ->
                    "Blockieren entfernt den Kontakt und stoppt Anrufe/Nachrichten";
            case "Photos" -> "Fotos";
            case "Search by name or UUID" -> "Nach Name oder UUID suchen";
            case "Saved to Photos" -> "In Fotos gespeichert";
            case "Notifications" -> "Benachrichtigungen";
            case "No new notifications" -> "Keine neuen Benachrichtigungen";
            case "You're all caught up" -> "Du bist auf dem neuesten Stand";
            case " more" -> " weitere";
            case "Front camera" -> "Frontkamera";
            case "Back camera" -> "Rückkamera";
            case "Front" -> "Vorne";
            case "Minimize" -> "Minimieren";
            case "Minimize video" -> "Video minimieren";
            case "Call ended" -> "Anruf beendet";
            case "Video calling…" -> "Videoanruf läuft…";
            case "Calling…" -> "Anruf läuft…";
            case "Incoming voice call" -> "Eingehender Sprachanruf";
            case "Lumi DM" -> "Lumi-DM";
            case "Start a private Lumi chat" -> "Privaten Lumi-Chat starten";
            case "Lumi Post" -> "Lumi-Beitrag";
            case "Shared post could not be opened" -> "Geteilter Beitrag konnte nicht geöffnet werden";
            case "Photo post" -> "Fotobeitrag";
            case "Open post ›" -> "Beitrag öffnen ›";
            // "Read ✓✓" and "Sent ✓" carry their tick marks into German. A status without the
            // marks uses the plain "Read" or "Sent" arm instead.
            case "Read ✓✓" -> "Gelesen ✓✓";
            case "Sent ✓" -> "Gesendet ✓";
            case " is typing…" -> " tippt…";
            case "Follow first to send a message" -> "Erst folgen, um eine Nachricht zu senden";
            case "Reply: " -> "Antwort: ";
            // The plain-ellipsis variant; the escaped key near the top returns the same German.
            case "Message…" -> "Nachricht…";
            case "Send Photo" -> "Foto senden";
            case "Send selected photo" -> "Ausgewähltes Foto senden";
            case "Account" -> "Konto";
            case "Transfer" -> "Überweisen";
            case "Connecting account" -> "Konto wird verbunden";
            case "Not installed on the server" -> "Nicht auf dem Server installiert";
            case "Account unavailable" -> "Konto nicht verfügbar";
            case "Refresh" -> "Aktualisieren";
            case "Connected" -> "Verbunden";
            case "Available balance" -> "Verfügbares Guthaben";
            case "Currency" -> "Währung";
            case "Send money" -> "Geld senden";
            case "Balances" -> "Guthaben";
            // Lower-case keys such as "currencies" and "contacts" get capitalised German, because
            // German nouns take capitals. "contacts" and "Contacts" both give "Kontakte".
            case "currencies" -> "Währungen";
            case "Recipient" -> "Empfänger";
            case "Select contact" -> "Kontakt auswählen";
            case "Online" -> "Online";
            case "Denomination" -> "Stückelung";
            case "Unit" -> "Einheit";
            case "Amount" -> "Betrag";
            case "Available" -> "Verfügbar";
            case "Amount too large" -> "Betrag zu hoch";
            case "Insufficient" -> "Nicht ausreichend";
            case "To send" -> "Zu senden";
            case "Processing" -> "Wird verarbeitet";
            case "Continue" -> "Weiter";
            case "Select recipient" -> "Empfänger auswählen";
            case "Search contacts" -> "Kontakte suchen";
            case "No contacts yet" -> "Noch keine Kontakte";
            case "No matching contacts" -> "Keine passenden Kontakte";
            case "contacts" -> "Kontakte";
            case "Confirm transfer" -> "Überweisung bestätigen";
            case "Send" -> "Senden";
            case "Recipient not found" -> "Empfänger nicht gefunden";
            case "Recipient is not a contact" -> "Empfänger ist kein Kontakt";
            case "You cannot transfer to yourself" -> "Du kannst nicht an dich selbst überweisen";
            case "Invalid amount" -> "Ungültiger Betrag";
            case "Amount is too large" -> "Betrag ist zu hoch";
            case "Insufficient balance" -> "Unzureichendes Guthaben";
            case "Bank account unavailable" -> "Bankkonto nicht verfügbar";
            // This key has no final period, unlike the version near the top, and the German
            // follows its own key's punctuation.
            case "Lightman's Currency is unavailable" -> "Lightman's Currency ist nicht verfügbar";
            case "Wait before trying again" -> "Warte, bevor du es erneut versuchst";
            case "This transfer was already processed" -> "Diese Überweisung wurde bereits verarbeitet";
            case "Verifying transfer result" -> "Überweisungsergebnis wird geprüft";
            case "Check balance before resending" -> "Vor erneutem Senden Kontostand prüfen";
            case "The server did not respond" -> "Der Server hat nicht geantwortet";
            case "Transfer could not be completed" -> "Überweisung konnte nicht abgeschlossen werden";
            case "Transfer complete" -> "Überweisung abgeschlossen";
            case "Money received" -> "Geld erhalten";
            case "No followers yet" -> "Noch keine Follower";
            case "Not following anyone yet" -> "Du folgst noch niemandem";
            // The " of " fragment keeps its spaces on both sides, so the German " von " can sit
            // between two joined values.
            case " of " -> " von ";
            case "Photo unavailable" -> "Foto nicht verfügbar";
            case "Tap photo or back to close" -> "Tippe auf das Foto oder zurück zum Schließen";
            case "Post unavailable" -> "Beitrag nicht verfügbar";
            case "No comments yet" -> "Noch keine Kommentare";
            case "Add a comment…" -> "Kommentar hinzufügen…";
            case "Share in Lumi DM" -> "In Lumi-DM teilen";
            case "Sent" -> "Gesendet";
            case "Follow someone first to share posts" -> "Folge zuerst jemandem, um Beiträge zu teilen";
            case "Close" -> "Schließen";
            case "It will also be permanently removed from your profile." ->
                    "Er wird außerdem dauerhaft aus deinem Profil entfernt.";
            case "Note" -> "Notiz";
            case "‹ Notes" -> "‹ Notizen";
            case "New Note" -> "Neue Notiz";
            case "Edit Note" -> "Notiz bearbeiten";
            case "Title" -> "Titel";
            case "Delete Note" -> "Notiz löschen";
            case "Write something…" -> "Schreibe etwas…";
            case "MINDER MATCH" -> "MINDER-MATCH";
            case "IT'S A MATCH" -> "ES IST EIN MATCH";
            // "You and " and " liked each other." are two fragments that make one sentence with
            // text between them. Their German halves are worded to form one German sentence the
            // same way, so editing one half may require editing the other.
            case "You and " -> "Du und ";
            case " liked each other." -> " habt euch gegenseitig geliked.";
            case "Send the first message and start chatting." ->
                    "Sende die erste Nachricht und starte den Chat.";
            case "This match is no longer active" -> "Dieses Match ist nicht mehr aktiv";
            case "Write a message…" -> "Nachricht schreiben…";
            case "Unblock" -> "Entsperren";
            case "Block" -> "Blockieren";
            case "Back to matches" -> "Zurück zu Matches";
            case "Delete message" -> "Nachricht löschen";
            case "Lumi Profile" -> "Lumi-Profil";
            case "Blocked" -> "Blockiert";
            case "Posts" -> "Beiträge";
            // The trailing spaces on the Month and Day keys keep a gap before whatever follows the
            // returned text.
            case "Minecraft Month " -> "Minecraft-Monat ";
            case "Selected" -> "Ausgewählt";
            case "Minecraft Day " -> "Minecraft-Tag ";
            case "Today: Day " -> "Heute: Tag ";
            case "Score " -> "Punktzahl ";
            case "Best " -> "Bestwert ";
            case "Restart" -> "Neustart";
            case "Jump" -> "Springen";
            case "Start" -> "Start";
            case "Press SPACE or tap the screen" -> "Drücke LEERTASTE oder tippe auf den Bildschirm";
            case "The Creeper caught you!" -> "Der Creeper hat dich erwischt!";
            case "Run from the Creepers" -> "Lauf vor den Creepern weg";
            case "Time your jumps carefully" -> "Timing deine Sprünge sorgfältig";
            case "Game Over" -> "Spiel vorbei";
            case "Paused" -> "Pausiert";
            case "Tap the center to restart" -> "Tippe in die Mitte, um neu zu starten";
            case "Tap the center to continue" -> "Tippe in die Mitte, um fortzufahren";
            case "+ Add" -> "+ Hinzufügen";
            case "Chats" -> "Chats";
            // "Requests  " with two trailing spaces is a different key from "Requests". Both
            // return "Anfragen", and the first keeps its two spaces. The same holds for the
            // "INCOMING  " and "SENT  " keys.
            case "Requests  " -> "Anfragen  ";
            case "Requests" -> "Anfragen";
            case "No conversations yet" -> "Noch keine Unterhaltungen";
            case "Open Requests to add a player" -> "Öffne Anfragen, um einen Spieler hinzuzufügen";
            case "Add by Minecraft nick or 4-digit number" -> "Nach Minecraft-Nick oder 4-stelliger Nummer hinzufügen";
            case "Nickname or 4 digits" -> "Nickname oder 4 Ziffern";
            case "INCOMING  " -> "EINGEHEND  ";
            case "SENT  " -> "GESENDET  ";
            case "Search players by nickname" -> "Spieler nach Nickname suchen";
            case "Incoming " -> "Eingehend ";
            case "Sent " -> "Gesendet ";
            case "Accept" -> "Annehmen";
            case "Decline" -> "Ablehnen";
            case "Pending: " -> "Ausstehend: ";
            case "No follow requests" -> "Keine Folgeanfragen";
            case "Pending" -> "Ausstehend";
            case "Player" -> "Spieler";
            case "Follow" -> "Folgen";
            case "For You" -> "Für dich";
            // "Following", "following" and " Following" all become "Folge ich", the last one
            // keeping its leading space. "Followers" and "followers" likewise both become
            // "Follower".
            case "Following" -> "Folge ich";
            case "Likes" -> "Gefällt mir";
            case "Your feed is quiet" -> "Dein Feed ist ruhig";
            case "Follow players or share your first photo" -> "Folge Spielern oder teile dein erstes Foto";
            case "Your story" -> "Deine Story";
            case " likes" -> " Likes";
            case "View all " -> "Alle anzeigen ";
            case " comments" -> " Kommentare";
            case "No incoming follow requests" -> "Keine eingehenden Folgeanfragen";
            case "wants to follow you" -> "möchte dir folgen";
            case "Follow back" -> "Zurückfolgen";
            case "No sent follow requests" -> "Keine gesendeten Folgeanfragen";
            case "Follow request pending" -> "Folgeanfrage ausstehend";
            case "Tap to cancel" -> "Tippen zum Abbrechen";
            case "Player not found" -> "Spieler nicht gefunden";
            case "No conversations" -> "Keine Unterhaltungen";
            case "Follow each other to start a chat" -> "Folgt euch gegenseitig, um einen Chat zu starten";
            case "posts" -> "Beiträge";
            case "followers" -> "Follower";
            case "following" -> "Folge ich";
            case "No saved posts" -> "Keine gespeicherten Beiträge";
            case "tap left / right" -> "links / rechts tippen";
            case "No views yet" -> "Noch keine Aufrufe";
            case "Seen by " -> "Gesehen von ";
            case "Tap to close" -> "Tippen zum Schließen";
            case "New Story" -> "Neue Story";
            case "New Lumi Post" -> "Neuer Lumi-Beitrag";
            case "Choose from gallery" -> "Aus Galerie wählen";
            case "◉  Camera" -> "◉  Kamera";
            case "Write a caption…" -> "Bildunterschrift schreiben…";
            case "Share Story" -> "Story teilen";
            case "Share Post" -> "Beitrag teilen";
            case "Edit Profile" -> "Profil bearbeiten";
            case "Choose a new photo below" -> "Wähle unten ein neues Foto";
            // The single-letter unit keys are case-sensitive. "m" and "h" give "Min." and "Std.",
            // the same abbreviations as "min" and " hr", but without a space.
            case "m" -> "Min.";
            case "h" -> "Std.";
            case "d" -> "Tg.";
            case "MPhone preferences" -> "MPhone-Einstellungen";
            case "Enabled • Change PIN" -> "Aktiviert • PIN ändern";
            case "Disabled • Create PIN" -> "Deaktiviert • PIN erstellen";
            case "Enabled" -> "Aktiviert";
            case "Not set" -> "Nicht festgelegt";
            case "Confirm" -> "Bestätigen";
            case "Reset" -> "Zurücksetzen";
            case " posts" -> " Beiträge";
            case "Your profile" -> "Dein Profil";
            case "Minecraft player · X profile" -> "Minecraft-Spieler · X-Profil";
            case "Replying to @" -> "Antwort an @";
            case "No replies yet" -> "Noch keine Antworten";
            case "No media yet" -> "Noch keine Medien";
            case "No liked posts yet" -> "Noch keine gelikten Beiträge";
            case "Minecraft World" -> "Minecraft-Welt";
            case "Edit Home Screen" -> "Startbildschirm bearbeiten";
            case "Done" -> "Fertig";
            case "Add App" -> "App hinzufügen";
            case "Choose one of the removed apps" -> "Wähle eine der entfernten Apps";
            case "No removed apps" -> "Keine entfernten Apps";
            case "Control Center" -> "Kontrollzentrum";
            case "Focus" -> "Fokus";
            case "On" -> "Ein";
            case "Do Not Disturb" -> "Nicht stören";
            case "Calling" -> "Anruf";
            case "Incoming" -> "Eingehend";
            case " unread" -> " ungelesen";
            case "Tap to open" -> "Tippen zum Öffnen";
            case "Notification Center" -> "Mitteilungszentrale";
            case "No unread activity" -> "Keine ungelesenen Aktivitäten";
            case " unread activity" -> " ungelesene Aktivitäten";
            case "Swipe up to close" -> "Nach oben wischen zum Schließen";
            case "Brightness" -> "Helligkeit";
            case "Tap" -> "Tippen";
            case "New activity" -> "Neue Aktivität";
            case "Moves " -> "Züge ";
            case "Pairs " -> "Paare ";
            case "You found every pair!" -> "Du hast jedes Paar gefunden!";
            case "Match the same gems" -> "Finde die gleichen Edelsteine";
            case "New Game" -> "Neues Spiel";
            case "Conversation" -> "Unterhaltung";
            case "No messages yet" -> "Noch keine Nachrichten";
            case "Say hello to " -> "Sag Hallo zu ";
            case "Shared Location" -> "Geteilter Standort";
            case "Tap to open Maps" -> "Tippe, um Karten zu öffnen";
            case "Seen" -> "Gesehen";
            case "Choose Photo" -> "Foto auswählen";
            case "WORLD CLOCK" -> "WELTUHR";
            case "STOPWATCH" -> "STOPPUHR";
            case "TIMER" -> "TIMER";
            case "Time's Up" -> "Zeit abgelaufen";
            // The preset labels are whole keys, so only these exact durations are translated.
            // Another preset such as "15 min" would come back unchanged.
            case "1 min" -> "1 Min.";
            case "5 min" -> "5 Min.";
            case "10 min" -> "10 Min.";
            case "Weather" -> "Wetter";
            case "Rain" -> "Regen";
            case "Yes" -> "Ja";
            case "No" -> "Nein";
            case "Thunder" -> "Gewitter";
            case "World forecast" -> "Weltvorhersage";
            case "Weather follows the Minecraft world only." -> "Das Wetter folgt nur der Minecraft-Welt.";
            case "World loading" -> "Welt wird geladen";
            case "Storm in progress" -> "Sturm läuft";
            case "Rain in progress" -> "Regen läuft";
            case "Clear skies" -> "Klarer Himmel";
            case "Maps" -> "Karten";
            case "Enter X, Z or X, Y, Z" -> "X, Z oder X, Y, Z eingeben";
            case "WAYPOINT" -> "WEGPUNKT";
            case "SELECTED LOCATION" -> "AUSGEWÄHLTER STANDORT";
            case "Remove" -> "Entfernen";
            case "Set pin" -> "Pin setzen";
            case "North up" -> "Norden oben";
            case "High contrast" -> "Hoher Kontrast";
            case "Terrain view" -> "Geländeansicht";
            case "Zoom in" -> "Vergrößern";
            case "Zoom out" -> "Verkleinern";
            case "My location" -> "Mein Standort";
            case "Start navigation" -> "Navigation starten";
            case "Copy coordinates" -> "Koordinaten kopieren";
            case "Map aligned north" -> "Karte nach Norden ausgerichtet";
            case "Invalid coordinates" -> "Ungültige Koordinaten";
            case "Coordinate selected" -> "Koordinate ausgewählt";
            case "Waypoint removed" -> "Wegpunkt entfernt";
            case "Waypoint added" -> "Wegpunkt hinzugefügt";
            case "Current position" -> "Aktuelle Position";
            case "Location copied" -> "Standort kopiert";
            case "Closest view" -> "Nächste Ansicht";
            case "Widest view" -> "Weiteste Ansicht";
            case "Zoom" -> "Zoom";
            case "blocks" -> "Blöcke";
            case "Map data unavailable" -> "Kartendaten nicht verfügbar";
            case " photos" -> " Fotos";
            case "No Photos Yet" -> "Noch keine Fotos";
            case "Open Camera" -> "Kamera öffnen";
            case "You" -> "Du";
            // The key ends with two spaces and a hash, and the German keeps both, so an appended
            // number follows the hash directly.
            case "My number  #" -> "Meine Nummer  #";
            case "Blocked " -> "Blockiert ";
            case "Search blocked" -> "Blockierte suchen";
            case "No blocked players" -> "Keine blockierten Spieler";
            case "  · Online" -> "  · Online";
            case "  · Offline" -> "  · Offline";
            case "Read all" -> "Alle lesen";
            case "RECENT ACTIVITY" -> "LETZTE AKTIVITÄT";
            case "New activity will appear here" -> "Neue Aktivitäten erscheinen hier";
            case "Download new games to your phone" -> "Lade neue Spiele auf dein Telefon herunter";
            case "Open" -> "Öffnen";
            case "Loading" -> "Wird geladen";
            case "Install" -> "Installieren";
            case "On Home Screen" -> "Auf dem Startbildschirm";
            case "Classic snake, Minecraft style" -> "Klassische Schlange im Minecraft-Stil";
            case "Jump and dodge the obstacles" -> "Springe und weiche den Hindernissen aus";
            case "Find the matching gems" -> "Finde die passenden Edelsteine";
            case "Arcade • Arrow controls" -> "Arcade • Pfeiltasten";
            case "Runner • One tap" -> "Runner • Ein Tipp";
            case "Puzzle • Memory" -> "Puzzle • Gedächtnis";
            case "Installed to Home Screen" -> "Auf dem Startbildschirm installiert";
            case "Unlocked" -> "Entsperrt";
            case "Enter your PIN" -> "Gib deine PIN ein";
            case "Opening MPhone..." -> "MPhone wird geöffnet...";
            case "Unlock MPhone" -> "MPhone entsperren";
            case "PIN accepted" -> "PIN akzeptiert";
            case "Incorrect PIN" -> "Falsche PIN";
            case "MPhone Setup" -> "MPhone-Einrichtung";
            case "Default" -> "Standard";
            case "Create a Passcode" -> "PIN erstellen";
            // This sentence is split across two keys. Each half is looked up on its own, and the
            // German halves are worded to read as one sentence in sequence. Moving the split at
            // the call site needs new keys for both halves.
            case "A passcode helps protect the information" -> "Eine PIN hilft, deine Informationen zu schützen";
            case "stored on your phone. You can skip this step." ->
                    "auf deinem Telefon. Du kannst diesen Schritt überspringen.";
            case "Passcode Options" -> "PIN-Optionen";
            case "Change Passcode" -> "PIN ändern";
            case "Create 4-Digit Passcode" -> "4-stellige PIN erstellen";
            case "Keep Current Passcode" -> "Aktuelle PIN behalten";
            case "Continue Without a Passcode" -> "Ohne PIN fortfahren";
            case "Could not remove the passcode" -> "PIN konnte nicht entfernt werden";
            case "Preparing phone number" -> "Telefonnummer wird vorbereitet";
            // Another two-part sentence; its second half is "and messages.". The following keys
            // pair up the same way, and each German half reads correctly only next to its partner.
            case "This identity appears in your calls" -> "Diese Identität erscheint in deinen Anrufen";
            case "and messages." -> "und Nachrichten.";
            case "Appearance" -> "Darstellung";
            case "Choose how apps are arranged" -> "Wähle, wie Apps angeordnet werden";
            case "on your Home screen." -> "auf deinem Startbildschirm.";
            case "Quick Guide" -> "Kurzanleitung";
            case "Move around MPhone with ease." -> "Bewege dich ganz einfach durch MPhone.";
            case "Return to the previous screen" -> "Zur vorherigen Seite zurückkehren";
            case "while you are inside an app." -> "während du dich in einer App befindest.";
            // The German for this half ends with "um", and its partner "return Home." completes
            // the phrase with "zur Startseite zurückzukehren", so neither German half stands
            // alone.
            case "Tap the bottom-center bar to" -> "Tippe auf die Leiste unten in der Mitte, um";
            case "return Home." -> "zur Startseite zurückzukehren.";
            // Likewise, "Wische oben rechts nach unten," ends with a comma, and its partner "um es
            // zu öffnen." completes it.
            case "Swipe down from the top-right" -> "Wische oben rechts nach unten,";
            case "corner to open it." -> "um es zu öffnen.";
            case "Returning Home does not end a call." -> "Zur Startseite zurückzukehren beendet keinen Anruf.";
            case "Could not save settings" -> "Einstellungen konnten nicht gespeichert werden";
            case "Open MPhone" -> "MPhone öffnen";
            case "Enter your current passcode first" -> "Gib zuerst deine aktuelle PIN ein";
            case "Enter the passcode again" -> "Gib die PIN erneut ein";
            case "Passcode saved" -> "PIN gespeichert";
            case "Enter a 4-digit passcode" -> "Gib eine 4-stellige PIN ein";
            case "Your passcode stays on this device" -> "Deine PIN bleibt auf diesem Gerät";
            case "MPhone is Ready" -> "MPhone ist bereit";
            case "Swipe up to unlock" -> "Zum Entsperren nach oben wischen";
            case "Now enter a new passcode" -> "Gib jetzt eine neue PIN ein";
            case "Current passcode is incorrect" -> "Aktuelle PIN ist falsch";
            case "Passcodes did not match" -> "PINs stimmen nicht überein";
            case "Could not save the passcode" -> "PIN konnte nicht gespeichert werden";
            case "This is an MPhone utility app slot." -> "Dies ist ein MPhone-Dienstprogrammplatz.";
            case "It has no external service dependency." -> "Er hat keine Abhängigkeit von externen Diensten.";
            case "That's all for now" -> "Das war's fürs Erste";
            case "New players will appear here when they join." ->
                    "Neue Spieler erscheinen hier, wenn sie beitreten.";
            case "Show skipped profiles again" -> "Übersprungene Profile wieder anzeigen";
            case "Swipe • like • block" -> "Wischen • liken • blockieren";
            case "No matches yet" -> "Noch keine Matches";
            case "Keep swiping right in Discover." -> "Wische in Entdecken weiter nach rechts.";
            case "NEW MATCHES" -> "NEUE MATCHES";
            case "New matches will appear here." -> "Neue Matches erscheinen hier.";
            case "You haven't started a chat yet." -> "Du hast noch keinen Chat begonnen.";
            case "Tap a match above." -> "Tippe oben auf ein Match.";
            case "My Profile" -> "Mein Profil";
            case "Syncing profile..." -> "Profil wird synchronisiert...";
            case "Preferences" -> "Präferenzen";
            case "Show in Discover" -> "In Entdecken anzeigen";
            case " matches" -> " Matches";
            case "Use skin" -> "Skin verwenden";
            case "About" -> "Über mich";
            case "Tell people a little about yourself..." -> "Erzähle ein wenig über dich...";
            case "Minder Preferences" -> "Minder-Präferenzen";
            case "Your age" -> "Dein Alter";
            case "Your gender" -> "Dein Geschlecht";
            case "Discovery preferences" -> "Entdeckungspräferenzen";
            case "Show me" -> "Zeig mir";
            case "Age range" -> "Altersbereich";
            // The 18 here and the "18-99" in the Everyone label are plain text. They change
            // independently of each other and of any age rule.
            case "Age selection starts at 18." -> "Die Altersauswahl beginnt bei 18.";
            case "Filters only use gender and age." -> "Filter verwenden nur Geschlecht und Alter.";
            case "Choose profile photo" -> "Profilfoto auswählen";
            case "No photos in Gallery" -> "Keine Fotos in der Galerie";
            case "You can take a photo with the Camera." -> "Du kannst mit der Kamera ein Foto aufnehmen.";
            case "IT'S A MATCH!" -> "ES IST EIN MATCH!";
            case "Send Message" -> "Nachricht senden";
            case "Keep swiping" -> "Weiter wischen";
            case "Everyone • 18-99" -> "Alle • 18-99";
            case "Minecraft player • Open to meeting new people." ->
                    "Minecraft-Spieler • Offen dafür, neue Leute kennenzulernen.";
            case "Be the first to reply" -> "Sei der Erste, der antwortet";
            case "Replying to " -> "Antwort an ";
            case "Post your reply" -> "Antwort posten";
            case "Write a reply" -> "Antwort schreiben";
            case "Search notes" -> "Notizen durchsuchen";
            case "Empty note" -> "Leere Notiz";
            case "No notes yet" -> "Noch keine Notizen";
            case "Tap + to create one" -> "Tippe auf +, um eine zu erstellen";
            case "For you" -> "Für dich";
            case "Nothing here yet" -> "Noch nichts hier";
            case "Search X" -> "X durchsuchen";
            case " requested to follow" -> " hat angefragt, dir zu folgen";
            case " Following" -> " Folge ich";
            case " Followers" -> " Follower";
            // "Post" depends on the Turkish source: exactly "Gönder" gives "Veröffentlichen", and
            // anything else gives "Beitrag".
            case "Post" -> "Gönder".equals(tr) ? "Veröffentlichen" : "Beitrag";
            case "New post" -> "Neuer Beitrag";
            case "What is happening?!" -> "Was passiert gerade?!";
            case "Optional photo" -> "Optionales Foto";
            case "Remove photo" -> "Foto entfernen";
            case "Edit X profile" -> "X-Profil bearbeiten";
            case "Change cover" -> "Titelbild ändern";
            case "Change avatar" -> "Avatar ändern";
            // For "Back", the Turkish "Arka" gives "Hinten" and anything else gives "Zurück". A
            // caller that wants "Hinten" has to pass "Arka" as the Turkish text.
            case "Back" -> "Arka".equals(tr) ? "Hinten" : "Zurück";
            // For "Call", "Ara" gives "Anrufen", and any other Turkish text gives "Anruf".
            case "Call" -> "Ara".equals(tr) ? "Anrufen" : "Anruf";
            // For "Saved", "Kaydedildi" gives "Gespeichert", and anything else gives
            // "Gespeicherte". These five arms are the only places where tr is read.
            case "Saved" -> "Kaydedildi".equals(tr) ? "Gespeichert" : "Gespeicherte";
            case "Volume" -> "Lautstärke";
            case "Accent color" -> "Akzentfarbe";
            case "Wallpaper" -> "Hintergrund";
            case "Home layout" -> "Startlayout";
            case "Phone size" -> "Telefongröße";
            case "Vibration" -> "Vibration";
            case "Incoming call animation" -> "Animation für eingehende Anrufe";
            case "Lock Screen" -> "Sperrbildschirm";
            case "Auto Lock" -> "Automatische Sperre";
            case "Language" -> "Sprache";
            case "24-hour time" -> "24-Stunden-Zeit";
            case "App animations" -> "App-Animationen";
            case "Show phone number" -> "Telefonnummer anzeigen";
            case "PIN & Security" -> "PIN & Sicherheit";
            case "Set up MPhone again" -> "MPhone erneut einrichten";
            case "Reset settings" -> "Einstellungen zurücksetzen";
            // The settings descriptions follow, one key for each subtitle. Each is a full phrase,
            // so subtitles built at run time from parts would not match.
            case "Quickly tune the look, sounds and privacy of your device" ->
                    "Passe Aussehen, Töne und Datenschutz deines Geräts schnell an";
            case "Visual brightness" -> "Display-Helligkeit";
            case "Alert volume" -> "Hinweislautstärke";
            case "Change highlight color" -> "Akzentfarbe ändern";
            case "Change background" -> "Hintergrund ändern";
            case "Classic or all apps" -> "Klassisch oder alle Apps";
            case "Scale the device" -> "Gerätegröße anpassen";
            case "Messages and alerts" -> "Nachrichten und Hinweise";
            case "Vibration feedback" -> "Vibrationsfeedback";
            case "Fullscreen incoming calls" -> "Vollbild bei eingehenden Anrufen";
            case "Turn lock screen on or off" -> "Sperrbildschirm ein- oder ausschalten";
            case "Time before locking" -> "Zeit bis zur Sperre";
            case "Phone language" -> "Telefonsprache";
            case "Use 24h clock" -> "24-Stunden-Uhr verwenden";
            case "Motion and transitions" -> "Bewegung und Übergänge";
            case "Show your number on profile" -> "Deine Nummer im Profil anzeigen";
            case "Protect with a PIN" -> "Mit einer PIN schützen";
            case "Run first-time setup" -> "Ersteinrichtung starten";
            case "Restore defaults" -> "Standardeinstellungen wiederherstellen";
            case "Sound" -> "Ton";
            case "Privacy" -> "Datenschutz";
            case "System" -> "System";
            case "Display and style" -> "Anzeige und Stil";
            case "Calls and feedback" -> "Anrufe und Feedback";
            case "Lock and identity" -> "Sperre und Identität";
            case "Language and setup" -> "Sprache und Setup";
            // The leading-space unit fragments. "d" without a space elsewhere gives "Tg.", while "
            // d" with a space gives " T", so the spacing of the input also decides the
            // abbreviation.
            case " d" -> " T";
            case " hr" -> " Std.";
            case " min" -> " Min.";
            case " people" -> " Personen";
            case " views" -> " Aufrufe";
            case "AVATAR" -> "AVATAR";
            case "Avatar updated on server" -> "Avatar auf dem Server aktualisiert";
            case "Bio updated on server" -> "Biografie auf dem Server aktualisiert";
            case "CHATS" -> "CHATS";
            case "Choose avatar from gallery" -> "Avatar aus Galerie wählen";
            case "Choose cover from gallery" -> "Titelbild aus Galerie wählen";
            // "Clear" gives "Klar", the weather sense, for every caller, because this key has a
            // single German value.
            case "Clear" -> "Klar";
            case "Comment cannot be empty" -> "Kommentar darf nicht leer sein";
            case "Connecting video…" -> "Video wird verbunden…";
            case "Couldn't save photo" -> "Foto konnte nicht gespeichert werden";
            case "Cover photo updated on server" -> "Titelbild auf dem Server aktualisiert";
            case "End" -> "Beenden";
            case "ESC  EXIT" -> "ESC  BEENDEN";
            case "Everyone" -> "Alle";
            case "Female" -> "Weiblich";
            case "Gallery selection" -> "Galerieauswahl";
            case "Gender not specified" -> "Geschlecht nicht angegeben";
            // Upper-case "LIKE" is a separate key from "Likes" and " likes", each with its own
            // German.
            case "LIKE" -> "GEFÄLLT MIR";
            case "Likes, comments, reposts and follows appear here." ->
                    "Gefällt mir, Kommentare, Reposts und neue Follower erscheinen hier.";
            case "Male" -> "Männlich";
            case "Media" -> "Medien";
            case "New photo added to post" -> "Neues Foto zum Beitrag hinzugefügt";
            case "No notifications yet" -> "Noch keine Benachrichtigungen";
            case "No trends yet" -> "Noch keine Trends";
            case "Other" -> "Andere";
            case "Photo added to post" -> "Foto zum Beitrag hinzugefügt";
            case "Photo could not be saved" -> "Foto konnte nicht gespeichert werden";
            case "Post not found" -> "Beitrag nicht gefunden";
            case "Post published" -> "Beitrag veröffentlicht";
            case "Reply sent" -> "Antwort gesendet";
            case "SKIP" -> "ÜBERSPRINGEN";
            case "Storm" -> "Sturm";
            case "Swipe up or press SPACE to unlock" -> "Nach oben wischen oder LEERTASTE zum Entsperren drücken";
            case "Take avatar photo" -> "Avatarfoto aufnehmen";
            case "Take cover photo" -> "Titelbild aufnehmen";
            case "Write something or add a photo first" -> "Schreibe etwas oder füge zuerst ein Foto hinzu";
            case "Phone case" -> "Handyhülle";
            case "Change the fitted case" -> "Angebrachte Hülle wechseln";
            case "No case" -> "Keine Hülle";
            // The case names are translated rather than kept, so any new case name that is not
            // listed shows in English.
            case "Bunny Blush" -> "Rosa Hase";
            case "Carbon Guard" -> "Karbon-Schutz";
            case "Forest Leather" -> "Waldleder";
            case "Midnight Cyber" -> "Mitternachts-Cyber";
            case "Bunny Block" -> "Block-Hase";
            case " · Sent to " -> " · Gesendet an ";
            case " sent you " -> " hat dir ";
            case "Best: " -> "Beste: ";
            case " moves" -> " Züge";
            case "Click a photo" -> "Foto anklicken";
            case "No photos found in gallery" -> "Keine Fotos in der Galerie gefunden";
            case "Select" -> "Auswählen";
            case "Choose one of the gallery buttons above" -> "Wähle oben eine der Galerie-Schaltflächen";
            // Every key that is not listed falls through here and returns the English text itself.
            // It is never null, because en was checked for null earlier.
            default -> en;
        };
    }


    /**
     * Translates a server message that arrives as Turkish text into German. It returns early for
     * null or blank input, then tries whole-sentence matches, then templates that keep the
     * variable part, and otherwise returns the input unchanged. Any text in none of these forms,
     * such as an English sentence, comes back exactly as it was passed in.
     */
    static String network(String english) {
        // Null returns "". Blank text, such as three spaces, is returned as it is instead of being
        // passed on to the tables, where it could not match anyway.
        if (english == null || english.isBlank()) {
            return english == null ? "" : english;
        }
        // This is the whole-sentence table. Its keys are written with unicode escapes, so they
        // match input by exact code points no matter which encoding the source file is read in.
        String exact = switch (english) {
            case "Foto\u011fraf g\u00f6nderilemedi." -> "Foto konnte nicht gesendet werden.";
            case "Bu ki\u015fiyle foto\u011fraf payla\u015f\u0131m\u0131 engellendi." ->
                    "Das Teilen von Fotos mit dieser Person ist blockiert.";
            case "Lumi'de foto\u011fraf i\u00e7in iki hesab\u0131n da birbirini takip etmesi gerekir." ->
                    "Beide Konten m\u00fcssen einander folgen, um Fotos auf Lumi zu teilen.";
            case "Foto\u011fraf g\u00f6ndermek i\u00e7in ki\u015fi ekli olmal\u0131." ->
                    "F\u00fcge diese Person zu deinen Kontakten hinzu, bevor du ein Foto sendest.";
            case "\u0130\u00e7erik g\u00f6nderilemedi." -> "Inhalt konnte nicht gesendet werden.";
            case "Bu ki\u015fiyle payla\u015f\u0131m engellendi." -> "Das Teilen mit dieser Person ist blockiert.";
            case "G\u00f6ndermek i\u00e7in ki\u015fi ekli olmal\u0131." ->
                    "F\u00fcge diese Person zu deinen Kontakten hinzu, bevor du etwas sendest.";
            case "Foto\u011fraf verisi bulunamad\u0131." -> "Fotodaten wurden nicht gefunden.";
            case "Oyuncu veya telefon numaras\u0131 bulunamad\u0131." -> "Spieler oder Telefonnummer nicht gefunden.";
            case "Bu ki\u015fiyle ileti\u015fim engellendi." -> "Die Kommunikation mit dieser Person ist blockiert.";
            case "Bu ki\u015fi zaten ki\u015filerinde." -> "Diese Person ist bereits in deinen Kontakten.";
            case "Bu ki\u015fiye zaten bekleyen bir iste\u011fin var." ->
                    "Du hast bereits eine ausstehende Anfrage an diese Person.";
            case "\u0130stek g\u00f6nderildi." -> "Anfrage gesendet.";
            case "Yeni ki\u015fi iste\u011fi." -> "Neue Kontaktanfrage.";
            case "Ge\u00e7ersiz ki\u015fi." -> "Ung\u00fcltiger Kontakt.";
            case "\u0130stek bulunamad\u0131." -> "Anfrage nicht gefunden.";
            case "Ki\u015fi eklendi." -> "Kontakt hinzugef\u00fcgt.";
            case "Ki\u015fi iste\u011fin kabul edildi." -> "Deine Kontaktanfrage wurde angenommen.";
            case "\u0130stek reddedildi." -> "Anfrage abgelehnt.";
            case "\u0130stek iptal edildi." -> "Anfrage abgebrochen.";
            case "Ki\u015fi kald\u0131r\u0131ld\u0131." -> "Kontakt entfernt.";
            case "Ki\u015fi engellendi." -> "Kontakt blockiert.";
            case "Engel kald\u0131r\u0131ld\u0131." -> "Blockierung aufgehoben.";
            case "Lumi g\u00f6nderisi payla\u015f\u0131lamad\u0131." -> "Lumi-Beitrag konnte nicht geteilt werden.";
            case "Mesaj g\u00f6nderilemedi." -> "Nachricht konnte nicht gesendet werden.";
            case "Bu ki\u015fiyle mesajla\u015fma engellendi." -> "Nachrichten mit dieser Person sind blockiert.";
            case "Lumi'de mesajla\u015fmak i\u00e7in iki hesab\u0131n da birbirini takip etmesi gerekir." ->
                    "Beide Konten m\u00fcssen einander folgen, um auf Lumi Nachrichten zu senden.";
            case "Minder mesaj\u0131 i\u00e7in aktif e\u015fle\u015fme gerekli." ->
                    "F\u00fcr eine Minder-Nachricht ist ein aktives Match erforderlich.";
            case "Mesaj g\u00f6ndermek i\u00e7in ki\u015fi ekli olmal\u0131." ->
                    "F\u00fcge diese Person zu deinen Kontakten hinzu, bevor du eine Nachricht sendest.";
            case "Yaln\u0131z kendi mesaj\u0131n\u0131 silebilirsin." ->
                    "Du kannst nur deine eigenen Nachrichten l\u00f6schen.";
            case "Aramak i\u00e7in ki\u015fi veya Minder e\u015fle\u015fmesi olmal\u0131s\u0131n\u0131z." ->
                    "Ihr m\u00fcsst Kontakte oder ein Minder-Match sein, um anzurufen.";
            case "Bu ki\u015fiyle arama yap\u0131lam\u0131yor." -> "Du kannst diese Person nicht anrufen.";
            case "Sesli arama i\u00e7in Simple Voice Chat gerekli." ->
                    "F\u00fcr Sprachanrufe ist Simple Voice Chat erforderlich.";
            case "Bu oyuncu \u015fu anda \u00e7evrimd\u0131\u015f\u0131." -> "Dieser Spieler ist derzeit offline.";
            case "Zaten devam eden bir araman var." -> "Du hast bereits einen laufenden Anruf.";
            case "Bu oyuncu \u015fu anda me\u015fgul." -> "Dieser Spieler ist derzeit besch\u00e4ftigt.";
            case "Kabul edilecek bir arama yok." -> "Es gibt keinen Anruf zum Annehmen.";
            case "Cevaps\u0131z arama." -> "Verpasster Anruf.";
            // The 15 seconds exists here only as text, and the German repeats the number.
            case "Aramaya 15 saniye i\u00e7inde cevap verilmedi." ->
                    "Der Anruf wurde nicht innerhalb von 15 Sekunden angenommen.";
            case "Arayan oyuncu art\u0131k \u00e7evrimi\u00e7i de\u011fil." -> "Der Anrufer ist nicht mehr online.";
            case "G\u00f6r\u00fc\u015fme ba\u015flad\u0131." -> "Anruf gestartet.";
            case "Arama reddedildi." -> "Anruf abgelehnt.";
            case "Telefon g\u00f6r\u00fc\u015fmesi kesildi." -> "Telefonanruf getrennt.";
            case "Kar\u015f\u0131 taraf ayr\u0131ld\u0131\u011f\u0131 i\u00e7in g\u00f6r\u00fc\u015fme sona erdi." ->
                    "Der Anruf wurde beendet, weil der andere Spieler gegangen ist.";
            case "G\u00f6nderi g\u00f6rseli \u00e7ok b\u00fcy\u00fck." -> "Das Beitragsbild ist zu gro\u00df.";
            case "Lumi g\u00f6nderisi i\u00e7in foto\u011fraf gerekli." ->
                    "F\u00fcr einen Lumi-Beitrag ist ein Foto erforderlich.";
            case "Lumi g\u00f6nderisi payla\u015f\u0131ld\u0131." -> "Lumi-Beitrag geteilt.";
            case "Story i\u00e7in foto\u011fraf gerekli." -> "F\u00fcr eine Story ist ein Foto erforderlich.";
            case "Story payla\u015f\u0131ld\u0131." -> "Story geteilt.";
            case "G\u00f6nderi bo\u015f olamaz." -> "Der Beitrag darf nicht leer sein.";
            case "X g\u00f6nderisi payla\u015f\u0131ld\u0131." -> "X-Beitrag geteilt.";
            case "Bilinmeyen sosyal medya uygulamas\u0131." -> "Unbekannte Social-Media-App.";
            case "Bu oyuncuyla sosyal etkile\u015fim engellendi." ->
                    "Soziale Interaktionen mit diesem Spieler sind blockiert.";
            case "Lumi g\u00f6nderisi silindi." -> "Lumi-Beitrag gel\u00f6scht.";
            case "Yaln\u0131zca kendi Lumi g\u00f6nderini silebilirsin." ->
                    "Du kannst nur deinen eigenen Lumi-Beitrag l\u00f6schen.";
            case "X g\u00f6nderisi silindi." -> "X-Beitrag gel\u00f6scht.";
            case "Yaln\u0131zca kendi X g\u00f6nderini silebilirsin." ->
                    "Du kannst nur deinen eigenen X-Beitrag l\u00f6schen.";
            case "Bu oyuncunun sosyal profili bulunamad\u0131." ->
                    "Das Social-Media-Profil dieses Spielers wurde nicht gefunden.";
            case "Bu oyuncu Minder'da kullan\u0131lam\u0131yor." -> "Dieser Spieler ist auf Minder nicht verf\u00fcgbar.";
            case "Simple Voice Chat y\u00fckl\u00fc de\u011fil veya sunucuda aktif de\u011fil." ->
                    "Simple Voice Chat ist nicht installiert oder auf dem Server nicht aktiv.";
            case "Sesli arama ba\u015flat\u0131lamad\u0131." -> "Sprachanruf konnte nicht gestartet werden.";
            case "Simple Voice Chat bu oyuncuda y\u00fckl\u00fc de\u011fil." ->
                    "Simple Voice Chat ist bei diesem Spieler nicht installiert.";
            case "Bu oyuncu Simple Voice Chat sunucusuna ba\u011fl\u0131 de\u011fil." ->
                    "Dieser Spieler ist nicht mit dem Simple-Voice-Chat-Server verbunden.";
            case "Bu oyuncunun Simple Voice Chat ba\u011flant\u0131s\u0131 devre d\u0131\u015f\u0131." ->
                    "Die Simple-Voice-Chat-Verbindung dieses Spielers ist deaktiviert.";
            case "Ge\u00e7ersiz telefon g\u00f6r\u00fc\u015fmesi." -> "Ung\u00fcltiger Telefonanruf.";
            case "Oyunculardan biri zaten telefon g\u00f6r\u00fc\u015fmesinde." ->
                    "Einer der Spieler befindet sich bereits in einem Telefonanruf.";
            case "\u0130lk oyuncu zaten telefon g\u00f6r\u00fc\u015fmesinde." ->
                    "Der erste Spieler befindet sich bereits in einem Telefonanruf.";
            case "\u0130kinci oyuncu zaten telefon g\u00f6r\u00fc\u015fmesinde." ->
                    "Der zweite Spieler befindet sich bereits in einem Telefonanruf.";
            // The last two entries map profile placeholder texts. The first returns "Lumi-Nutzer",
            // the same German that text returns for "Lumi user".
            case "BlockGram kullan\u0131c\u0131s\u0131" -> "Lumi-Nutzer";
            case "Minecraft oyuncusu \u2022 X kullan\u0131c\u0131s\u0131" -> "Minecraft-Spieler \u2022 X-Nutzer";
            // When nothing matches, the default returns the same string that came in, and the next
            // check relies on that to detect a miss.
            default -> english;
        };
        // A result that differs from the input counts as a hit. This relies on no entry mapping a
        // sentence to itself; such an entry would fall through to the templates below instead of
        // returning directly.
        if (!exact.equals(english)) {
            return exact;
        }
        // This template has a value between a fixed prefix and suffix. For an input made of the
        // prefix, then 30, then the suffix, the text between them is "30", and the result is
        // "Warte 30 Sekunden, bevor du einen weiteren Beitrag teilst." Whatever lies between the
        // prefix and suffix is copied without checking that it is a number.
        if (english.startsWith("Yeni bir g\u00f6nderi payla\u015fmak i\u00e7in ")
                && english.endsWith(" saniye bekle.")) {
            // The start index is the prefix length, and the end index is the total length minus
            // the suffix length. The separating spaces belong to the prefix and suffix literals,
            // so the extracted value carries no surrounding spaces.
            String seconds = english.substring("Yeni bir g\u00f6nderi payla\u015fmak i\u00e7in ".length(),
                    english.length() - " saniye bekle.".length());
            return "Warte " + seconds + " Sekunden, bevor du einen weiteren Beitrag teilst.";
        }
        // A prefix-only template: everything after the colon and space is kept, so "Yeni bir
        // eşleşmen var: Steve" becomes "Du hast ein neues Match: Steve".
        if (english.startsWith("Yeni bir e\u015fle\u015fmen var: ")) {
            return "Du hast ein neues Match: " + english.substring("Yeni bir e\u015fle\u015fmen var: ".length());
        }
        // This check must come before the shorter " aranıyor..." check, because that suffix also
        // ends this one. Otherwise "Steve görüntülü aranıyor..." would become "Anruf an Steve
        // görüntülü..."; in this order it becomes "Videoanruf an Steve...". From here on, the
        // Turkish literals are written as plain characters, so they match only if the compiler
        // reads the file in the encoding it was saved in.
        if (english.endsWith(" görüntülü aranıyor...")) {
            return "Videoanruf an " + english.substring(0, english.length() - " görüntülü aranıyor...".length()) + "...";
        }
        // The outgoing voice-call template puts the text before the suffix between "Anruf an " and
        // three dots. An input that is only the suffix with its leading space gives "Anruf an ..."
        // with an empty name.
        if (english.endsWith(" aranıyor...")) {
            return "Anruf an " + english.substring(0, english.length() - " aranıyor...".length()) + "...";
        }
        // The incoming video-call template keeps the name unchanged at the front, as in "Steve
        // ruft dich per Video an.". Unlike the outgoing pair, this suffix and the next one do not
        // end each other, so their order does not change any result.
        if (english.endsWith(" seni görüntülü arıyor.")) {
            return english.substring(0, english.length() - " seni görüntülü arıyor.".length())
                    + " ruft dich per Video an.";
        }
        // Incoming voice call: "Steve seni arıyor." becomes "Steve ruft dich an.".
        if (english.endsWith(" seni arıyor.")) {
            return english.substring(0, english.length() - " seni arıyor.".length()) + " ruft dich an.";
        }
        // The declined-call notice keeps the name first, and the German adds "hat den Anruf
        // abgelehnt." after it.
        if (english.endsWith(" aramayı reddetti.")) {
            return english.substring(0, english.length() - " aramayı reddetti.".length())
                    + " hat den Anruf abgelehnt.";
        }
        // The ended-call notice, built the same way as the one above with its own German ending.
        if (english.endsWith(" görüşmeyi sonlandırdı.")) {
            return english.substring(0, english.length() - " görüşmeyi sonlandırdı.".length())
                    + " hat den Anruf beendet.";
        }
        // The follow-request templates have no final period in either language, unlike the call
        // notices, so a Turkish text that ends with a period does not match and is returned
        // unchanged.
        if (english.endsWith(" takip isteği gönderdi")) {
            return english.substring(0, english.length() - " takip isteği gönderdi".length())
                    + " hat dir eine Folgeanfrage gesendet";
        }
        // The accepted-request notice, built the same way and also without a final period.
        if (english.endsWith(" takip isteğini kabul etti")) {
            return english.substring(0, english.length() - " takip isteğini kabul etti".length())
                    + " hat deine Folgeanfrage angenommen";
        }
        // The reshare suffix and the plain share suffix below differ by a word in the middle, so
        // neither one ends the other, and each input matches at most one of them.
        if (english.endsWith(" gönderini yeniden paylaştı")) {
            return english.substring(0, english.length() - " gönderini yeniden paylaştı".length())
                    + " hat deinen Beitrag erneut geteilt";
        }
        if (english.endsWith(" gönderini paylaştı")) {
            return english.substring(0, english.length() - " gönderini paylaştı".length())
                    + " hat deinen Beitrag geteilt";
        }
        // In the like notice, the name stays first and is followed by "gefällt dein Beitrag".
        if (english.endsWith(" gönderini beğendi")) {
            return english.substring(0, english.length() - " gönderini beğendi".length())
                    + " gefällt dein Beitrag";
        }
        if (english.endsWith(" gönderine yorum yaptı")) {
            return english.substring(0, english.length() - " gönderine yorum yaptı".length())
                    + " hat deinen Beitrag kommentiert";
        }
        // Replies to a post and replies to a comment share the ending "yanıt verdi" but differ in
        // the word before it, so each matches only its own suffix.
        if (english.endsWith(" gönderine yanıt verdi")) {
            return english.substring(0, english.length() - " gönderine yanıt verdi".length())
                    + " hat auf deinen Beitrag geantwortet";
        }
        if (english.endsWith(" yorumuna yanıt verdi")) {
            return english.substring(0, english.length() - " yorumuna yanıt verdi".length())
                    + " hat auf deinen Kommentar geantwortet";
        }
        // Likes on a comment and likes on a reply have separate suffixes and separate German
        // endings.
        if (english.endsWith(" yorumunu beğendi")) {
            return english.substring(0, english.length() - " yorumunu beğendi".length())
                    + " gefällt dein Kommentar";
        }
        if (english.endsWith(" yanıtını beğendi")) {
            return english.substring(0, english.length() - " yanıtını beğendi".length())
                    + " gefällt deine Antwort";
        }
        // No template matched, so the input is returned unchanged and any untranslated text is
        // shown as it was received.
        return english;
    }
}
