/*
 * Turns the phone interface's fixed strings into Polish. text looks up the English form of a label
 * in one large string switch and consults the Turkish form only for a handful of English labels
 * that need different Polish words in different places; when it has no entry it returns the
 * English text itself. network handles free-form Turkish message strings: it first tries a
 * whole-message table, then strips a known Turkish opening or ending, keeps the variable part and
 * wraps it in Polish wording, and otherwise returns the message untouched. Both methods are static
 * and share no state, so they can be called in any order.
 */
package com.syvatro.newphone.client.settings;

/**
 * Holds static lookups only. The class is final and its only constructor is private, so it cannot
 * be subclassed or instantiated from outside. Being package-private, it is reachable only from
 * classes in the same settings package.
 */
final class PhonePolishTranslations {
    /**
     * Empty private constructor. Nothing in the class reads or writes instance state, and nothing
     * here creates an instance.
     */
    private PhonePolishTranslations() {
    }

    /**
     * Returns the Polish text for an English interface string en, with tr as the Turkish form of
     * the same string. The result depends on the English key alone, except for five keys (Home,
     * Back, Call, Post, Saved) whose Polish wording is chosen by tr. Keys match exactly, including
     * case and every space. A caller must pass exactly the English text it would otherwise
     * display, and any miss returns that English text, so the screen still shows something
     * readable.
     */
    static String text(String tr, String en) {
        // A null tr is treated as empty, so the equals checks in the five tr-dependent cases
        // cannot throw. An empty tr equals none of the Turkish words tested, so those keys then
        // take their last branch. Example for Home: a tr equal to the first tested phrase gives
        // Główna, the second tested phrase gives Ekran główny, and null or any other text gives
        // Strona główna.
        String safeTr = tr == null ? "" : tr;
        // Switching on a null String throws NullPointerException, so a null en is turned into
        // empty first. The empty-string case further down then returns empty, and the default
        // would do the same because it returns safeEn.
        String safeEn = en == null ? "" : en;
        // A String switch finds its case by equals after a hash lookup, so matching is exact: no
        // trimming, no case folding and no partial matching. For example, For You and For you are
        // separate keys that both give Dla Ciebie, and Search X does not fall back to Search. Java
        // rejects duplicate case constants at compile time, so each key appears once. An entry
        // added with an existing key will not compile, and changing one key never affects another.
        return switch (safeEn) {
            // Entries are grouped loosely by screen and are not sorted. Search the table for a key
            // before adding it, because adding the same English text a second time stops the class
            // from compiling.
            case "Transfer fee" -> "Opłata za przelew";
            case "Total debit" -> "Łączne obciążenie";
            case "Online recipient required" -> "Odbiorca musi być online";
            // Single-word labels such as Group and Access match only in this exact capitalisation.
            // GROUP in upper case would reach the default and stay English.
            case "Group" -> "Grupa";
            case "Access" -> "Dostęp";
            case "Only eligible contacts can join the group. Check blocked players." -> "Tylko uprawnione kontakty mogą dołączyć. Sprawdź zablokowanych graczy.";
            case "Only the group admin can do this." -> "Może to zrobić tylko administrator grupy.";
            case "Cannot add this player. Check your contacts and blocked players." -> "Nie można dodać gracza. Sprawdź kontakty i blokady.";
            // The dash between the two numbers is written as a Unicode escape in both the key and
            // the value. A caller that builds the English text with a plain hyphen will not match
            // and will get the English sentence back.
            case "Group name must be 1\u201340 characters." -> "Nazwa grupy musi mieć 1\u201340 znaków.";
            case "Could not complete the group action." -> "Nie można ukończyć działania w grupie.";
            case "Post updated." -> "Wpis zaktualizowany.";
            case "Could not share the Lumi post." -> "Nie można udostępnić wpisu Lumi.";
            case "Could not read the photo data." -> "Nie można odczytać danych zdjęcia.";
            // The post limit of 50 is literal text inside both the key and the value. If the
            // English message ever quotes another number, this key has to change with it, or the
            // lookup misses and the English sentence is shown.
            case "Profile full (50 posts). Delete a post or archive it in Settings > My posts." -> "Profil pełny (50 wpisów). Usuń wpis lub zarchiwizuj go w Ustawienia > Moje wpisy.";
            // Upper-case headings are keyed in upper case and map to upper-case Polish. The
            // capitalisation therefore survives the lookup with no further processing here.
            case "NOTIFICATIONS" -> "POWIADOMIENIA";
            // A symbol-led prefix with a trailing space. The key has two spaces after the symbol
            // and the Polish value has one. A similar key with one space appears further down as
            // its own entry, so both spacings of the English prefix are covered. The trailing
            // space stays in the value, so whatever is appended after it remains separated.
            case "\u25a3  Joined " -> "\u25a3 Dołączył(a) ";
            // The spaces on both sides of the bullet are copied into the Polish value. The
            // fragment therefore keeps the same spacing when it sits between other pieces of text.
            case " BLOCKS  \u2022  " -> " BLOKI  \u2022  ";
            case "CONTACTS" -> "KONTAKTY";
            // The key includes a leading space. A lookup of selected without the space misses this
            // entry and returns its own text, while Selected further down is a separate key with
            // its own value.
            case " selected" -> " Wybrano";
            case "Choose photo" -> "Wybierz zdjęcie";
            case "ONLINE" -> "ONLINE";
            case "For You" -> "Dla Ciebie";
            case "Message\u00e2\u20ac\u00a6" -> "Wiadomość\u2026";
            case "Selected: " -> "Wybrano: ";
            case "Write a message\u00e2\u20ac\u00a6" -> "Napisz wiadomość\u2026";
            case "No photos yet" -> "Brak zdjęć";
            // This unavailability message exists in two forms, with a final full stop here and
            // without one further down. Exact matching makes them separate keys, so each form
            // needs its own entry.
            case "Lightman's Currency is unavailable." -> "Lightman's Currency jest niedostępne.";
            case "PHOTOS" -> "ZDJĘCIA";
            case "Confirm?" -> "Potwierdź?";
            case "\u2661 Save" -> "\u2661 Zapisz";
            case "Send  \u21b5" -> "Wyślij  \u21b5";
            case "Available: " -> "Dostępne: ";
            case "Voice message" -> "Wiadomość głosowa";
            // Voice-message send and save errors. Several are near duplicates that differ in one
            // clause, such as what happened to the recording, and each is matched only in its
            // exact wording.
            case "Sending was interrupted. Tap to retry." -> "Wysyłanie przerwane. Dotknij, aby ponowić.";
            case "Could not read pending messages; files were preserved." -> "Nie można odczytać oczekujących wiadomości; pliki zachowano.";
            case "Connection is not ready. Try again." -> "Połączenie nie jest gotowe. Spróbuj ponownie.";
            case "Could not save locally. Check free space and retry." -> "Nie można zapisać lokalnie. Sprawdź wolne miejsce i ponów.";
            case "Save queue is busy. Try again." -> "Kolejka zapisu zajęta. Spróbuj ponownie.";
            case "Could not read the locally saved recording." -> "Nie można odczytać lokalnego nagrania.";
            case "Processing queue is busy. Try again." -> "Kolejka przetwarzania zajęta. Spróbuj ponownie.";
            case "You are no longer a member of this group." -> "Nie należysz już do tej grupy.";
            case "Sending was interrupted. Your recording is saved; retry." -> "Wysyłanie przerwane. Nagranie zachowano; ponów.";
            case "No server acknowledgement. Your recording is saved; retry." -> "Brak potwierdzenia serwera. Nagranie zachowano; ponów.";
            // Status words ending in a single ellipsis character, written as an escape. Saving
            // with three ASCII dots is a separate key further down, and its Polish value also uses
            // the single ellipsis character, so both English spellings produce the same Polish
            // text.
            case "Saving\u2026" -> "Zapisywanie\u2026";
            case "Queued\u2026" -> "W kolejce\u2026";
            case "Sending\u2026" -> "Wysyłanie\u2026";
            // The middle-dot separator is an escape in both key and value. A caller that uses a
            // different separator character will not match.
            case "Failed \u00b7 tap to retry" -> "Błąd \u00b7 dotknij, aby ponowić";
            // Delivery statuses are listed from most to least complete, but order has no effect in
            // a switch. Each key is matched as a whole, so Read never catches Read by everyone.
            case "Read by everyone" -> "Przeczytane przez wszystkich";
            case "Delivered to everyone" -> "Dostarczone wszystkim";
            case "Read" -> "Przeczytane";
            case "Delivered" -> "Dostarczone";
            case "Sent to server" -> "Wysłane do serwera";
            // Like the profile-full message above, this one has the count 50 fixed in both key and
            // value, so the two messages must stay in step with whatever limit the English text
            // quotes.
            case "You have 50 active posts. Archive a post to make room." -> "Masz 50 aktywnych wpisów. Zarchiwizuj jeden, aby zwolnić miejsce.";
            // The capital X here is literal text within the English string, and it is carried into
            // the Polish value unchanged.
            case "Press X to open" -> "Naciśnij X, aby otworzyć";
            // Some one-word labels become multi-word Polish phrases, as here. Any layout sized
            // from the English text may see the Polish run wider.
            case "Airplane" -> "Tryb samolotowy";
            case "New notification" -> "Nowe powiadomienie";
            case "Locked" -> "Zablokowany";
            case "Unlock to continue." -> "Odblokuj, aby kontynuować.";
            case "QUICK SWITCH" -> "SZYBKIE PRZEŁĄCZANIE";
            case "Your notifications appear here." -> "Tutaj pojawią się powiadomienia.";
            case "Swipe up or press SPACE" -> "Przesuń w górę lub naciśnij SPACJĘ";
            case "Unlock  \u2191" -> "Odblokuj  \u2191";
            case "Admin Panel" -> "Panel administracyjny";
            case "Trends for you" -> "Trendy dla ciebie";
            case "Trends appear as people post hashtags." -> "Trendy powstają dzięki publikowanym hashtagom.";
            // A fragment with a leading space, which the Polish value keeps. The Polish uses one
            // fixed plural form, so nothing before it is inflected by this lookup.
            case " people talking" -> " osób dyskutuje";
            case "Who to follow" -> "Kogo obserwować";
            case "Search results" -> "Wyniki wyszukiwania";
            case "No players found" -> "Nie znaleziono graczy";
            case "Popular posts" -> "Popularne wpisy";
            case "All" -> "Wszystkie";
            // A short leading-space fragment. Like the other fragments, it matches only as this
            // exact piece, never as part of a longer string.
            case " new" -> " nowych";
            case "Your X activity will appear here." -> "Tutaj pojawi się twoja aktywność w X.";
            case "No posts in your following feed yet" -> "Brak wpisów obserwowanych osób";
            // Upper-case map titles stay upper case in Polish, and letters with diacritics are
            // written in their upper-case form directly in the value.
            case "POLICE GPS" -> "GPS POLICJI";
            case "AMBULANCE GPS" -> "GPS KARETKI";
            case "GPS NAVIGATION" -> "NAWIGACJA GPS";
            case "LIVE UNIT ROUTE" -> "TRASA JEDNOSTKI NA ŻYWO";
            case "X: OPEN FULL MAP" -> "X: OTWÓRZ PEŁNĄ MAPĘ";
            case "Trade request" -> "Prośba o wymianę";
            case "Minecraft time" -> "Czas Minecraft";
            case "Real time" -> "Czas rzeczywisty";
            case "Separate" -> "Osobno";
            // Audio and microphone errors. Each keeps its advice, such as tapping again or
            // waiting, so the Polish tells the player the same next step as the English.
            case "Could not open microphone or recording was interrupted." -> "Mikrofon niedostępny lub nagranie przerwane.";
            case "Recording too short. Hold a little longer." -> "Nagranie za krótkie. Przytrzymaj dłużej.";
            case "Could not play audio. Check your audio device and tap again." -> "Odtwarzanie nieudane. Sprawdź urządzenie audio i dotknij ponownie.";
            case "Could not decode the recording. Tap again." -> "Nie można odkodować nagrania. Dotknij ponownie.";
            case "Download failed. Tap again." -> "Pobieranie nieudane. Dotknij ponownie.";
            case "Voice upload was interrupted. Your recording is saved; retry." -> "Wysyłanie głosu przerwane. Nagranie zachowano; ponów.";
            case "Voice download timed out. Tap again." -> "Przekroczono czas pobierania głosu. Dotknij ponownie.";
            case "Audio device is not responding. Try again." -> "Urządzenie audio nie odpowiada. Spróbuj ponownie.";
            case "Microphone is not responding. Try again." -> "Mikrofon nie odpowiada. Spróbuj ponownie.";
            case "Audio device is busy. Wait a moment and retry." -> "Urządzenie audio zajęte. Poczekaj i ponów.";
            case "No new activity" -> "Brak nowej aktywności";
            case "Unmute" -> "Włącz dźwięk";
            case "Mute" -> "Wycisz";
            case "Tap to retry" -> "Dotknij, aby ponowić";
            case "New group" -> "Nowa grupa";
            case "Group info" -> "Informacje o grupie";
            case "Create" -> "Utwórz";
            // This shorter form without a full stop is a separate key from the full sentence about
            // group membership above. Both describe the same state but are looked up
            // independently.
            case "You are no longer a member" -> "Nie jesteś już członkiem";
            case "A name. A shared conversation." -> "Jedna nazwa. Wspólna rozmowa.";
            case "Change photo" -> "Zmień zdjęcie";
            // A leading-space fragment. The longer fragment that adds a middle dot and group info,
            // further down, is a different key; passing that whole combination does not match this
            // entry.
            case " members" -> " członków";
            case "Group name" -> "Nazwa grupy";
            case "ADD MEMBER" -> "DODAJ CZŁONKA";
            case "MEMBERS" -> "CZŁONKOWIE";
            case "No contacts to add" -> "Brak kontaktów do dodania";
            case "Add contacts in Messages > Requests." -> "Dodaj kontakty w Wiadomości > Prośby.";
            case "Admin" -> "Administrator";
            case "You \u00b7 Admin" -> "Ty \u00b7 Administrator";
            case "Only selected contacts will be added." -> "Dodane zostaną tylko wybrane kontakty.";
            case "Leave group" -> "Opuść grupę";
            case "Creating\u2026" -> "Tworzenie\u2026";
            case "Leave this group?" -> "Opuścić tę grupę?";
            case "Remove this member?" -> "Usunąć tego członka?";
            case "Access to group history will end." -> "Utracisz dostęp do historii grupy.";
            case "The next member becomes admin." -> "Następny członek zostanie administratorem.";
            case "Yes, continue" -> "Tak, kontynuuj";
            case "Enter a valid group name." -> "Wpisz prawidłową nazwę grupy.";
            case "Select at least one contact." -> "Wybierz co najmniej jeden kontakt.";
            case "This group is unavailable" -> "Ta grupa jest niedostępna";
            // Matches only the whole combined fragment. The caller must pass it in one piece,
            // because the switch does not split a string and translate its parts.
            case " members \u00b7 group info" -> " członków \u00b7 informacje o grupie";
            case "Your conversation starts here" -> "Tutaj zaczyna się rozmowa";
            case "Say hello to your group." -> "Przywitaj się z grupą.";
            case "Loading photo\u2026" -> "Wczytywanie zdjęcia\u2026";
            // Another combined fragment with a middle dot and a scroll hint. The shorter photos
            // fragment elsewhere in the table does not help when this whole string is looked up.
            case " photos \u00b7 scroll" -> " zdjęć \u00b7 przewiń";
            case "Add a caption (optional)" -> "Dodaj opis (opcjonalnie)";
            case "Set group photo" -> "Ustaw zdjęcie grupy";
            case "Could not prepare photo." -> "Nie można przygotować zdjęcia.";
            case "My posts" -> "Moje wpisy";
            // The limit 50 and the note about archives are fixed text. The value is one sentence
            // pair matched as one key.
            case "50 active posts per app. Archives are private." -> "50 aktywnych wpisów na aplikację. Archiwum jest prywatne.";
            case "Archive" -> "Archiwizuj";
            case "Restore" -> "Przywróć";
            case "Voice note" -> "Notatka głosowa";
            // Prefixes with a trailing space. The space is kept in the Polish value, so whatever
            // the caller appends stays apart from the Polish word.
            case "Minecraft Month " -> "Miesiąc Minecraft ";
            case "Selected" -> "Wybrano";
            case "Minecraft Day " -> "Dzień Minecraft ";
            case "Today: Day " -> "Dzisiaj: dzień ";
            // Score and Best end with a space here. Best with a colon, further down, is a
            // different key with its own value, and each spelling is translated independently.
            case "Score " -> "Wynik ";
            case "Best " -> "Najlepszy ";
            case "Restart" -> "Uruchom ponownie";
            case "Jump" -> "Skok";
            case "Start" -> "Start";
            case "Press SPACE or tap the screen" -> "Naciśnij SPACJĘ lub dotknij ekranu";
            // The capitalised polite pronoun inside the Polish sentence is part of the literal
            // value. The lookup never changes case.
            case "The Creeper caught you!" -> "Creeper Cię złapał!";
            case "Run from the Creepers" -> "Uciekaj przed Creeperami";
            case "Time your jumps carefully" -> "Dobrze wyczuj moment skoku";
            case "Game Over" -> "Koniec gry";
            case "Paused" -> "Pauza";
            case "Tap the center to restart" -> "Dotknij środka, aby zacząć od nowa";
            case "Tap the center to continue" -> "Dotknij środka, aby kontynuować";
            case "+ Add" -> "+ Dodaj";
            case "Chats" -> "Czaty";
            // Requests with two trailing spaces and Requests without them are separate keys. Each
            // Polish value keeps matching padding, so the spacing the caller added survives
            // translation.
            case "Requests  " -> "Prośby  ";
            case "Requests" -> "Prośby";
            case "No conversations yet" -> "Brak rozmów";
            case "Open Requests to add a player" -> "Otwórz Prośby, aby dodać gracza";
            // The hint about adding by nick or number and the input placeholder on the next line
            // are two different keys. Changing the wording of one does not affect the other.
            case "Add by Minecraft nick or 4-digit number" -> "Dodaj po nicku Minecraft lub 4-cyfrowym numerze";
            case "Nickname or 4 digits" -> "Nick lub 4 cyfry";
            // Padded upper-case section labels. The two trailing spaces are part of both key and
            // value.
            case "INCOMING  " -> "PRZYCHODZĄCE  ";
            case "SENT  " -> "WYSŁANE  ";
            // Ambiguous English keys: the Turkish source text picks the Polish form.
            case "Home" -> safeTr.equals("Ana Akış") ? "Główna"
                    : (safeTr.equals("Ana Ekran") ? "Ekran główny" : "Strona główna");
            // Maps to one fixed word. Unlike Home just above, this key ignores tr entirely.
            case "Search" -> "Szukaj";
            case "Activity" -> "Aktywność";
            case "Your feed is quiet" -> "Twój kanał jest pusty";
            case "Follow players or share your first photo" -> "Obserwuj graczy lub udostępnij pierwsze zdjęcie";
            case "Your story" -> "Twoja relacja";
            // Count fragments such as likes and comments use one Polish plural form whatever
            // number precedes them. No grammatical agreement is computed here.
            case " likes" -> " polubienia";
            case "View all " -> "Zobacz wszystkie ";
            case " comments" -> " komentarze";
            case "No incoming follow requests" -> "Brak przychodzących próśb o obserwowanie";
            case "wants to follow you" -> "chce Cię obserwować";
            case "Follow back" -> "Obserwuj również";
            case "No sent follow requests" -> "Brak wysłanych próśb o obserwowanie";
            case "Follow request pending" -> "Prośba o obserwowanie oczekuje";
            case "Tap to cancel" -> "Dotknij, aby anulować";
            case "Player not found" -> "Nie znaleziono gracza";
            case "No conversations" -> "Brak rozmów";
            case "Follow each other to start a chat" -> "Obserwujcie się nawzajem, aby rozpocząć czat";
            // posts in lower case, the same word with a leading space, and Posts with a capital
            // are three separate keys. The first two give the lower-case Polish word, and the last
            // gives a capitalised one.
            case "posts" -> "posty";
            case "followers" -> "obserwujący";
            case "following" -> "obserwowani";
            case "No saved posts" -> "Brak zapisanych postów";
            case "tap left / right" -> "dotknij lewej / prawej strony";
            case "No views yet" -> "Brak wyświetleń";
            case "Seen by " -> "Wyświetlone przez ";
            case "Tap to close" -> "Dotknij, aby zamknąć";
            case "New Story" -> "Nowa relacja";
            case "New Lumi Post" -> "Nowy post Lumi";
            case "Choose from gallery" -> "Wybierz z galerii";
            // Symbol-led button labels keep both the symbol and the two spaces after it in the
            // Polish value, so the prefix looks the same in either language.
            case "\u25c9  Camera" -> "\u25c9  Aparat";
            case "Write a caption\u2026" -> "Napisz podpis\u2026";
            case "Share Story" -> "Udostępnij relację";
            case "Share Post" -> "Udostępnij post";
            case "Edit Profile" -> "Edytuj profil";
            case "Choose a new photo below" -> "Wybierz nowe zdjęcie poniżej";
            // One-letter keys match only when the entire string is that letter; a longer string
            // starting with it goes to the default. The value can be longer than the key, as for m
            // and h here. The leading-space forms further down are separate entries.
            case "m" -> "min";
            case "h" -> "godz.";
            case "d" -> "d";
            case "MPhone preferences" -> "Preferencje MPhone";
            // Bullet-separated state labels. The bullet is an escape in both key and value, and
            // the abbreviation PIN is kept as is.
            case "Enabled \u2022 Change PIN" -> "Włączony \u2022 Zmień PIN";
            case "Disabled \u2022 Create PIN" -> "Wyłączony \u2022 Utwórz PIN";
            case "Enabled" -> "Włączone";
            case "Not set" -> "Nie ustawiono";
            case "Confirm" -> "Potwierdź";
            case "Reset" -> "Resetuj";
            case " posts" -> " posty";
            case "Your profile" -> "Twój profil";
            case "Minecraft player \u00b7 X profile" -> "Gracz Minecraft \u00b7 profil X";
            case "Replying to @" -> "Odpowiedź do @";
            case "No replies yet" -> "Brak odpowiedzi";
            case "No media yet" -> "Brak multimediów";
            case "No liked posts yet" -> "Brak polubionych postów";
            case "Minecraft World" -> "Świat Minecraft";
            case "Edit Home Screen" -> "Edytuj ekran główny";
            case "Done" -> "Gotowe";
            case "Add App" -> "Dodaj aplikację";
            case "Choose one of the removed apps" -> "Wybierz jedną z usuniętych aplikacji";
            case "No removed apps" -> "Brak usuniętych aplikacji";
            case "Control Center" -> "Centrum sterowania";
            case "Focus" -> "Skupienie";
            // On and Off sit far apart in the table, but both Polish values are abbreviations
            // ending in a full stop. This makes them slightly longer than the English.
            case "On" -> "Wł.";
            case "Do Not Disturb" -> "Nie przeszkadzać";
            case "Calling" -> "Łączenie";
            case "Incoming" -> "Przychodzące";
            case " unread" -> " nieprzeczytanych";
            case "Tap to open" -> "Dotknij, aby otworzyć";
            case "Notification Center" -> "Centrum powiadomień";
            case "No unread activity" -> "Brak nieprzeczytanej aktywności";
            case " unread activity" -> " nieprzeczytanej aktywności";
            case "Swipe up to close" -> "Przesuń w górę, aby zamknąć";
            case "Brightness" -> "Jasność";
            case "Tap" -> "Dotknij";
            case "New activity" -> "Nowa aktywność";
            case "Moves " -> "Ruchy ";
            case "Pairs " -> "Pary ";
            case "You found every pair!" -> "Znaleziono wszystkie pary!";
            case "Match the same gems" -> "Dopasuj takie same klejnoty";
            case "New Game" -> "Nowa gra";
            case "Conversation" -> "Rozmowa";
            case "No messages yet" -> "Brak wiadomości";
            case "Say hello to " -> "Przywitaj się z ";
            case "Shared Location" -> "Udostępniona lokalizacja";
            case "Tap to open Maps" -> "Dotknij, aby otworzyć Mapy";
            // Seen and Sent, further down, get different Polish words. Every value in this table
            // is a literal written per key, never derived from another entry.
            case "Seen" -> "Wyświetlono";
            case "Choose Photo" -> "Wybierz zdjęcie";
            case "WORLD CLOCK" -> "ZEGAR ŚWIATOWY";
            case "STOPWATCH" -> "STOPER";
            case "TIMER" -> "MINUTNIK";
            case "Time's Up" -> "Koniec czasu";
            case "1 min" -> "1 min";
            case "5 min" -> "5 min";
            case "10 min" -> "10 min";
            case "Weather" -> "Pogoda";
            // Bare Yes and No. A caller that adds punctuation or changes case gets the English
            // back.
            case "Rain" -> "Deszcz";
            case "Yes" -> "Tak";
            case "No" -> "Nie";
            case "Thunder" -> "Burza";
            case "World forecast" -> "Prognoza świata";
            case "Weather follows the Minecraft world only." -> "Pogoda zależy wyłącznie od świata Minecraft.";
            case "World loading" -> "Ładowanie świata";
            case "Storm in progress" -> "Trwa burza";
            case "Rain in progress" -> "Pada deszcz";
            // Clear skies has its own value here. Clear on its own, further down, is a separate
            // key with a different Polish word, so entries are chosen by the full text, not by the
            // first word.
            case "Clear skies" -> "Bezchmurne niebo";
            case "Maps" -> "Mapy";
            case "Enter X, Z or X, Y, Z" -> "Wprowadź X, Z lub X, Y, Z";
            // Upper-case map labels match only in upper case. A mixed-case form of the same word
            // would fall to the default.
            case "WAYPOINT" -> "PUNKT";
            case "SELECTED LOCATION" -> "WYBRANA LOKALIZACJA";
            case "Remove" -> "Usuń";
            case "Set pin" -> "Ustaw pinezkę";
            case "North up" -> "Północ u góry";
            case "High contrast" -> "Wysoki kontrast";
            case "Terrain view" -> "Widok terenu";
            case "Zoom in" -> "Przybliż";
            case "Zoom out" -> "Oddal";
            case "My location" -> "Moja lokalizacja";
            case "Start navigation" -> "Rozpocznij nawigację";
            case "Copy coordinates" -> "Kopiuj współrzędne";
            case "Map aligned north" -> "Mapa ustawiona na północ";
            case "Invalid coordinates" -> "Nieprawidłowe współrzędne";
            case "Coordinate selected" -> "Wybrano współrzędne";
            case "Waypoint removed" -> "Usunięto punkt";
            case "Waypoint added" -> "Dodano punkt";
            case "Current position" -> "Aktualna pozycja";
            case "Location copied" -> "Skopiowano lokalizację";
            case "Closest view" -> "Najbliższy widok";
            case "Widest view" -> "Najszerszy widok";
            case "Zoom" -> "Powiększenie";
            case "blocks" -> "bloki";
            case "Map data unavailable" -> "Dane mapy niedostępne";
            case " photos" -> " zdjęcia";
            case "No Photos Yet" -> "Brak zdjęć";
            case "Open Camera" -> "Otwórz aparat";
            case "You" -> "Ty";
            // A fragment that ends in a hash sign after two spaces. The value keeps both the
            // spacing and the hash, so whatever follows lines up as in English.
            case "My number  #" -> "Mój numer  #";
            case "Blocked " -> "Zablokowani ";
            case "Search blocked" -> "Szukaj zablokowanych";
            case "No blocked players" -> "Brak zablokowanych graczy";
            // Two spaces before the middle dot make these keys different from the one-space online
            // and offline keys further down. Both pairs are translated, and each keeps its own
            // spacing.
            case "  \u00b7 Online" -> "  \u00b7 Online";
            case "  \u00b7 Offline" -> "  \u00b7 Offline";
            // Two English words become a five-word Polish phrase here, which is the widest growth
            // of any label in this group.
            case "Read all" -> "Oznacz wszystkie jako przeczytane";
            case "RECENT ACTIVITY" -> "OSTATNIA AKTYWNOŚĆ";
            case "New activity will appear here" -> "Nowa aktywność pojawi się tutaj";
            case "Download new games to your phone" -> "Pobierz nowe gry na telefon";
            case "Open" -> "Otwórz";
            case "Loading" -> "Ładowanie";
            case "Install" -> "Zainstaluj";
            case "On Home Screen" -> "Na ekranie głównym";
            case "Classic snake, Minecraft style" -> "Klasyczny Snake w stylu Minecraft";
            case "Jump and dodge the obstacles" -> "Skacz i unikaj przeszkód";
            case "Find the matching gems" -> "Znajdź pasujące klejnoty";
            case "Arcade \u2022 Arrow controls" -> "Arcade \u2022 Sterowanie strzałkami";
            case "Runner \u2022 One tap" -> "Runner \u2022 Jedno dotknięcie";
            case "Puzzle \u2022 Memory" -> "Puzzle \u2022 Pamięć";
            case "Installed to Home Screen" -> "Zainstalowano na ekranie głównym";
            case "Unlocked" -> "Odblokowano";
            case "Enter your PIN" -> "Wprowadź PIN";
            case "Opening MPhone..." -> "Otwieranie MPhone...";
            case "Unlock MPhone" -> "Odblokuj MPhone";
            case "PIN accepted" -> "PIN zaakceptowany";
            case "Incorrect PIN" -> "Nieprawidłowy PIN";
            case "MPhone Setup" -> "Konfiguracja MPhone";
            case "Default" -> "Domyślne";
            case "Create a Passcode" -> "Utwórz kod dostępu";
            // One sentence split over two keys. Each half is looked up alone, and the Polish
            // halves are worded so that shown one after the other they still read as one sentence.
            case "A passcode helps protect the information" -> "Kod dostępu pomaga chronić informacje";
            case "stored on your phone. You can skip this step." -> "przechowywane na telefonie. Możesz pominąć ten krok.";
            case "Passcode Options" -> "Opcje kodu dostępu";
            case "Change Passcode" -> "Zmień kod dostępu";
            case "Create 4-Digit Passcode" -> "Utwórz 4-cyfrowy kod dostępu";
            case "Keep Current Passcode" -> "Zachowaj obecny kod dostępu";
            case "Continue Without a Passcode" -> "Kontynuuj bez kodu dostępu";
            case "Could not remove the passcode" -> "Nie udało się usunąć kodu dostępu";
            case "Preparing phone number" -> "Przygotowywanie numeru telefonu";
            // Another split sentence. The Polish word order was arranged so the second key's value
            // can follow the first without reordering.
            case "This identity appears in your calls" -> "Ta tożsamość pojawia się w Twoich połączeniach";
            case "and messages." -> "i wiadomościach.";
            case "Appearance" -> "Wygląd";
            case "Choose how apps are arranged" -> "Wybierz układ aplikacji";
            case "on your Home screen." -> "na ekranie głównym.";
            case "Quick Guide" -> "Szybki przewodnik";
            case "Move around MPhone with ease." -> "Poruszaj się po MPhone z łatwością.";
            case "Return to the previous screen" -> "Wróć do poprzedniego ekranu";
            case "while you are inside an app." -> "gdy jesteś w aplikacji.";
            // Split instructions break mid-sentence in both languages, and each half matches only
            // in its exact English form. Moving the break point in the English means replacing
            // both entries of the pair.
            case "Tap the bottom-center bar to" -> "Dotknij dolnego środkowego paska, aby";
            case "return Home." -> "wrócić do ekranu głównego.";
            case "Swipe down from the top-right" -> "Przesuń w dół od prawego górnego";
            case "corner to open it." -> "rogu, aby je otworzyć.";
            case "Returning Home does not end a call." -> "Powrót do ekranu głównego nie kończy połączenia.";
            case "Could not save settings" -> "Nie udało się zapisać ustawień";
            case "Open MPhone" -> "Otwórz MPhone";
            case "Enter your current passcode first" -> "Najpierw wpisz obecny kod dostępu";
            case "Enter the passcode again" -> "Wprowadź kod dostępu ponownie";
            case "Passcode saved" -> "Kod dostępu zapisany";
            case "Enter a 4-digit passcode" -> "Wprowadź 4-cyfrowy kod dostępu";
            case "Your passcode stays on this device" -> "Twój kod dostępu pozostaje na tym urządzeniu";
            case "MPhone is Ready" -> "MPhone jest gotowy";
            case "Swipe up to unlock" -> "Przesuń w górę, aby odblokować";
            case "Now enter a new passcode" -> "Teraz wprowadź nowy kod dostępu";
            case "Current passcode is incorrect" -> "Obecny kod dostępu jest nieprawidłowy";
            case "Passcodes did not match" -> "Kody dostępu nie są zgodne";
            case "Could not save the passcode" -> "Nie udało się zapisać kodu dostępu";
            case "This is an MPhone utility app slot." -> "To miejsce na aplikację narzędziową MPhone.";
            case "It has no external service dependency." -> "Nie wymaga żadnej zewnętrznej usługi.";
            case "That's all for now" -> "To wszystko na teraz";
            case "New players will appear here when they join." -> "Nowi gracze pojawią się tutaj po dołączeniu.";
            case "Show skipped profiles again" -> "Pokaż ponownie pominięte profile";
            // Bullet-separated hint. The three words and two bullets are matched as one string.
            case "Swipe \u2022 like \u2022 block" -> "Przesuń \u2022 polub \u2022 blokuj";
            case "No matches yet" -> "Brak dopasowań";
            case "Keep swiping right in Discover." -> "Przesuwaj w prawo w Odkrywaj.";
            case "NEW MATCHES" -> "NOWE DOPASOWANIA";
            case "New matches will appear here." -> "Nowe dopasowania pojawią się tutaj.";
            case "You haven't started a chat yet." -> "Nie rozpoczęto jeszcze żadnego czatu.";
            case "Tap a match above." -> "Dotknij dopasowania powyżej.";
            case "My Profile" -> "Mój profil";
            case "Syncing profile..." -> "Synchronizowanie profilu...";
            case "Preferences" -> "Preferencje";
            case "Show in Discover" -> "Pokazuj w Odkrywaj";
            case " matches" -> " dopasowania";
            case "Use skin" -> "Użyj skina";
            // About gets a first-person Polish meaning here. Since only five keys look at tr,
            // another sense of About would need a different English key.
            case "About" -> "O mnie";
            case "Tell people a little about yourself..." -> "Opowiedz trochę o sobie...";
            case "Minder Preferences" -> "Preferencje Minder";
            case "Your age" -> "Twój wiek";
            case "Your gender" -> "Twoja płeć";
            case "Discovery preferences" -> "Preferencje odkrywania";
            case "Show me" -> "Pokaż mi";
            case "Age range" -> "Zakres wieku";
            // The age 18 is literal text in both languages, like the range in the preset label
            // below.
            case "Age selection starts at 18." -> "Wybór wieku zaczyna się od 18 lat.";
            case "Filters only use gender and age." -> "Filtry używają tylko płci i wieku.";
            case "Choose profile photo" -> "Wybierz zdjęcie profilowe";
            case "No photos in Gallery" -> "Brak zdjęć w Galerii";
            case "You can take a photo with the Camera." -> "Możesz zrobić zdjęcie Aparatem.";
            case "IT'S A MATCH!" -> "TO DOPASOWANIE!";
            case "Send Message" -> "Wyślij wiadomość";
            case "Keep swiping" -> "Przesuwaj dalej";
            // A whole preset string. Any other range a caller formats, such as another upper
            // bound, misses this key and stays English.
            case "Everyone \u2022 18-99" -> "Wszyscy \u2022 18-99";
            case "Minecraft player \u2022 Open to meeting new people." -> "Gracz Minecraft \u2022 Chce poznać nowych ludzi.";
            case "Be the first to reply" -> "Odpowiedz jako pierwszy";
            case "Replying to " -> "Odpowiedź do ";
            case "Post your reply" -> "Opublikuj odpowiedź";
            case "Write a reply" -> "Napisz odpowiedź";
            case "Search notes" -> "Szukaj notatek";
            case "Empty note" -> "Pusta notatka";
            case "No notes yet" -> "Brak notatek";
            case "Tap + to create one" -> "Dotknij +, aby utworzyć";
            case "For you" -> "Dla Ciebie";
            case "Nothing here yet" -> "Jeszcze nic tu nie ma";
            case "Search X" -> "Szukaj w X";
            // The Polish verb carries an (a) ending, so one fixed value fits whichever name
            // precedes the fragment.
            case " requested to follow" -> " poprosił(a) o obserwowanie";
            case " Following" -> " Obserwowani";
            case " Followers" -> " Obserwujący";
            case "Alerts" -> "Alerty";
            case "Me" -> "Ja";
            case "New post" -> "Nowy post";
            case "What is happening?!" -> "Co się dzieje?!";
            case "Optional photo" -> "Opcjonalne zdjęcie";
            case "Remove photo" -> "Usuń zdjęcie";
            case "Edit X profile" -> "Edytuj profil X";
            case "Change cover" -> "Zmień zdjęcie w tle";
            case "Change avatar" -> "Zmień awatar";
            // Back, Call, Post and Saved each choose between two Polish words by comparing tr with
            // one Turkish word. Example: Back with tr equal to the tested word gives Tył; any
            // other tr, including a null turned empty, gives Wstecz.
            case "Back" -> safeTr.equals("Arka") ? "Tył" : "Wstecz";
            // Only the listed tr gives the verb form. Every other tr, null included, gives
            // Połączenie.
            case "Call" -> safeTr.equals("Ara") ? "Zadzwoń" : "Połączenie";
            // When tr differs from the tested word, the Polish value is Post, the same text as the
            // English key.
            case "Post" -> safeTr.equals("Gönder") ? "Opublikuj" : "Post";
            // The two Polish forms differ only in their ending. The tested tr selects Zapisano,
            // and anything else gives Zapisane.
            case "Saved" -> safeTr.equals("Kaydedildi") ? "Zapisano" : "Zapisane";
            case "Volume" -> "Głośność";
            case "Accent color" -> "Kolor akcentu";
            case "Wallpaper" -> "Tapeta";
            case "Home layout" -> "Układ ekranu głównego";
            case "Phone size" -> "Rozmiar telefonu";
            case "Vibration" -> "Wibracje";
            case "Incoming call animation" -> "Animacja połączenia przychodzącego";
            case "Lock Screen" -> "Ekran blokady";
            case "Auto Lock" -> "Automatyczna blokada";
            case "Language" -> "Język";
            case "24-hour time" -> "Format 24-godzinny";
            case "App animations" -> "Animacje aplikacji";
            case "Show phone number" -> "Pokaż numer telefonu";
            case "PIN & Security" -> "PIN i bezpieczeństwo";
            case "Set up MPhone again" -> "Skonfiguruj MPhone ponownie";
            case "Reset settings" -> "Zresetuj ustawienia";
            case "Quickly tune the look, sounds and privacy of your device" -> "Szybko dostosuj wygląd, dźwięki i prywatność swojego urządzenia";
            case "Visual brightness" -> "Jasność ekranu";
            case "Alert volume" -> "Głośność alertów";
            case "Change highlight color" -> "Zmień kolor akcentu";
            case "Change background" -> "Zmień tło";
            case "Classic or all apps" -> "Klasyczny lub wszystkie aplikacje";
            case "Scale the device" -> "Dostosuj rozmiar urządzenia";
            case "Messages and alerts" -> "Wiadomości i alerty";
            case "Vibration feedback" -> "Informacja zwrotna wibracji";
            case "Fullscreen incoming calls" -> "Połączenia przychodzące na pełnym ekranie";
            case "Turn lock screen on or off" -> "Włącz lub wyłącz ekran blokady";
            case "Time before locking" -> "Czas przed blokadą";
            case "Phone language" -> "Język telefonu";
            case "Use 24h clock" -> "Używaj zegara 24-godzinnego";
            case "Motion and transitions" -> "Ruch i przejścia";
            case "Show your number on profile" -> "Pokaż swój numer w profilu";
            case "Protect with a PIN" -> "Chroń za pomocą PIN-u";
            case "Run first-time setup" -> "Uruchom konfigurację początkową";
            case "Restore defaults" -> "Przywróć ustawienia domyślne";
            case "Sound" -> "Dźwięk";
            case "Privacy" -> "Prywatność";
            case "System" -> "System";
            case "Display and style" -> "Ekran i styl";
            case "Calls and feedback" -> "Połączenia i reakcje";
            case "Lock and identity" -> "Blokada i tożsamość";
            case "Language and setup" -> "Język i konfiguracja";
            // Space-led short fragments. min without a space, further down, and m alone, above,
            // are separate entries, each mapped independently.
            case " d" -> " d";
            case " hr" -> " godz.";
            case " min" -> " min";
            case " people" -> " osób";
            case " views" -> " wyświetleń";
            case "AVATAR" -> "AWATAR";
            case "Avatar updated on server" -> "Awatar zaktualizowano na serwerze";
            case "Bio updated on server" -> "Biogram zaktualizowano na serwerze";
            case "CHATS" -> "CZATY";
            case "Choose avatar from gallery" -> "Wybierz awatar z galerii";
            case "Choose cover from gallery" -> "Wybierz okładkę z galerii";
            // Clear alone maps to a weather word. One key has one value for every caller, so a
            // screen that needs another sense of Clear must look up different English text.
            case "Clear" -> "Bezchmurnie";
            case "Comment cannot be empty" -> "Komentarz nie może być pusty";
            case "Connecting video\u2026" -> "Łączenie wideo\u2026";
            case "Couldn't save photo" -> "Nie udało się zapisać zdjęcia";
            case "Cover photo updated on server" -> "Zdjęcie w tle zaktualizowano na serwerze";
            case "End" -> "Zakończ";
            case "ESC  EXIT" -> "ESC  WYJDŹ";
            case "Everyone" -> "Wszyscy";
            case "Female" -> "Kobieta";
            case "Gallery selection" -> "Wybór z galerii";
            case "Gender not specified" -> "Nie podano płci";
            // Upper-case LIKE has its own entry. Mixed-case Likes, a few lines down, is a
            // different key with a different value.
            case "LIKE" -> "LUBIĘ TO";
            case "Likes" -> "Polubienia";
            case "Likes, comments, reposts and follows appear here." -> "Tutaj pojawią się polubienia, komentarze, reposty i obserwacje.";
            case "Male" -> "Mężczyzna";
            case "Media" -> "Multimedia";
            case "New photo added to post" -> "Dodano nowe zdjęcie do posta";
            case "No notifications yet" -> "Brak powiadomień";
            case "No trends yet" -> "Brak trendów";
            // Other gets a feminine Polish form. The value is fixed, so every caller passing Other
            // sees this same form.
            case "Other" -> "Inna";
            case "Photo added to post" -> "Dodano zdjęcie do posta";
            case "Photo could not be saved" -> "Nie udało się zapisać zdjęcia";
            case "Post not found" -> "Nie znaleziono posta";
            case "Post published" -> "Post opublikowany";
            case "Reply sent" -> "Odpowiedź wysłana";
            case "SKIP" -> "POMIŃ";
            case "Storm" -> "Burza";
            case "Swipe up or press SPACE to unlock" -> "Przesuń w górę lub naciśnij SPACJĘ, aby odblokować";
            case "Take avatar photo" -> "Zrób zdjęcie awatara";
            case "Take cover photo" -> "Zrób zdjęcie w tle";
            case "Write something or add a photo first" -> "Najpierw napisz coś lub dodaj zdjęcie";
            // Case names are translated like any other label. A case name not listed here stays
            // English through the default.
            case "Phone case" -> "Etui";
            case "Change the fitted case" -> "Zmień założone etui";
            case "No case" -> "Bez etui";
            case "Bunny Blush" -> "Różowy Królik";
            case "Carbon Guard" -> "Karbonowa Osłona";
            case "Forest Leather" -> "Leśna Skóra";
            case "Midnight Cyber" -> "Cyber Północ";
            case "Bunny Block" -> "Królik Blokowy";
            // Fragments with spaces on both sides are meant to sit between two other pieces of
            // text, and the Polish values keep that spacing.
            case " \u00b7 Sent to " -> " \u00b7 Wysłano do ";
            case " sent you " -> " wysłał Ci ";
            case "Best: " -> "Najlepszy: ";
            case " moves" -> " ruchów";
            case "Cars" -> "Pojazdy";
            case "Houses" -> "Domy";
            case "Items" -> "Przedmioty";
            case "Active" -> "Aktywne";
            case "Sold" -> "Sprzedane";
            case "Expired" -> "Wygasłe";
            case "Unavailable" -> "Niedostępne";
            case "Review" -> "W trakcie weryfikacji";
            // This prefix ends in a colon and a space, and the Polish value keeps the same ending,
            // so the text appended after it reads the same way.
            case "Hi, I'm interested in your Marketplace listing: " -> "Cześć, interesuje mnie twoje ogłoszenie Marketplace: ";
            case "Listing published" -> "Ogłoszenie opublikowane";
            case "Listing updated" -> "Ogłoszenie zaktualizowane";
            case "Listing removed" -> "Ogłoszenie usunięte";
            case "Purchase successful. Receipt saved." -> "Zakup udany. Potwierdzenie zapisane.";
            case "Insufficient Funds" -> "Niewystarczające środki";
            case "Listing changed. Review the new details." -> "Ogłoszenie się zmieniło. Sprawdź nowe dane.";
            case "You cannot buy your own listing." -> "Nie możesz kupić własnego ogłoszenia.";
            case "This listing is no longer available." -> "To ogłoszenie nie jest już dostępne.";
            case "Contact the seller to arrange this sale." -> "Skontaktuj się ze sprzedawcą, aby uzgodnić sprzedaż.";
            case "Payment needs server review. Do not pay again." -> "Płatność wymaga weryfikacji serwera. Nie płać ponownie.";
            case "Could not save. Check Purchases before retrying." -> "Nie można zapisać. Sprawdź zakupy przed ponowieniem.";
            // Limits quoted in messages are literal text: 64 characters here, and the favourite
            // limit and 50 listings below. The Polish for the favourite limit writes the number
            // without the comma separator.
            case "Enter a title (up to 64 characters)." -> "Wpisz tytuł do 64 znaków.";
            case "Description or location is too long." -> "Opis lub lokalizacja są za długie.";
            case "Enter a valid non-negative whole amount." -> "Wpisz prawidłową nieujemną kwotę całkowitą.";
            case "Select an available Bank currency." -> "Wybierz dostępną walutę banku.";
            case "Check your category and minimum/maximum price." -> "Sprawdź kategorię oraz cenę minimalną i maksymalną.";
            case "Choose Cars, Houses, Items or Others." -> "Wybierz Pojazdy, Domy, Przedmioty lub Inne.";
            case "Remove formatting/control characters from the text." -> "Usuń znaki formatowania i sterujące z tekstu.";
            case "Favorite limit reached (1,000). Remove a saved listing." -> "Limit ulubionych osiągnięty (1000). Usuń zapisane ogłoszenie.";
            case "Photo unavailable or photo limit reached." -> "Zdjęcie niedostępne lub osiągnięto limit zdjęć.";
            case "Active listing limit reached (50)." -> "Limit aktywnych ogłoszeń osiągnięty (50).";
            case "Messaging this seller is blocked." -> "Wiadomości do tego sprzedawcy są zablokowane.";
            case "You cannot change this listing." -> "Nie możesz zmienić tego ogłoszenia.";
            case "Please wait a moment and try again." -> "Poczekaj chwilę i spróbuj ponownie.";
            case "Bank account unavailable. Open Bank." -> "Konto bankowe niedostępne. Otwórz bank.";
            case "Choose a currency for price filters." -> "Wybierz walutę do filtrowania cen.";
            case "Request failed. Refresh and try again." -> "Żądanie nieudane. Odśwież i ponów.";
            case "Listing title" -> "Tytuł ogłoszenia";
            case "Describe what you are selling\u2026" -> "Opisz, co sprzedajesz\u2026";
            case "Location (optional)" -> "Lokalizacja (opcjonalnie)";
            case "Photo upload timed out. Select it again." -> "Przekroczono czas przesyłania zdjęcia. Wybierz je ponownie.";
            case "No reply yet. Check the same listing request." -> "Brak odpowiedzi. Sprawdź to samo żądanie ogłoszenia.";
            case "Post a listing" -> "Dodaj ogłoszenie";
            case "Edit listing" -> "Edytuj ogłoszenie";
            case "Find a buyer on your server" -> "Znajdź kupca na swoim serwerze";
            case "LISTING INFORMATION" -> "DANE OGŁOSZENIA";
            case "\u2194 ITEM TRADING" -> "\u2194 WYMIANA PRZEDMIOTÓW";
            case "Describe the items you want. Players send offers; the trade completes when both approve." -> "Opisz potrzebne przedmioty. Gracze wysyłają oferty; obie strony muszą zatwierdzić wymianę.";
            case "No Bank account required." -> "Konto bankowe nie jest wymagane.";
            case "PRICE & CURRENCY" -> "CENA I WALUTA";
            case "Open Bank" -> "Otwórz bank";
            case "Enter a whole amount" -> "Wpisz kwotę całkowitą";
            // Only the sentence is translated. No price formatting or unit conversion happens in
            // this table.
            case "Price is in the smallest currency unit." -> "Cena jest podawana w najmniejszej jednostce waluty.";
            case "DESCRIPTION & LOCATION" -> "OPIS I LOKALIZACJA";
            case "\u2026" -> "\u2026";
            case "Choose from Gallery \u00b7 tap to remove" -> "Wybierz z galerii \u00b7 dotknij, aby usunąć";
            case "\u2194 Item trades available" -> "\u2194 Dostępna wymiana przedmiotów";
            case "Contact the seller to arrange a sale" -> "Skontaktuj się ze sprzedawcą w sprawie sprzedaży";
            case "Players can send trade requests on item listings." -> "Gracze mogą wysyłać prośby o wymianę w ogłoszeniach przedmiotów.";
            case "Publish when your listing is ready." -> "Opublikuj ogłoszenie, gdy będzie gotowe.";
            case "Check request" -> "Sprawdź żądanie";
            case "Publish listing" -> "Opublikuj ogłoszenie";
            case "Save changes" -> "Zapisz zmiany";
            case "Minimum" -> "Minimum";
            case "Maximum" -> "Maksimum";
            case "Filters" -> "Filtry";
            case "Find exactly what you need" -> "Znajdź dokładnie to, czego potrzebujesz";
            case "CATEGORY" -> "KATEGORIA";
            case "\u2194 TRADE LISTINGS" -> "\u2194 OGŁOSZENIA WYMIANY";
            case "Item listings use mutual trade offers." -> "Ogłoszenia przedmiotów korzystają z wzajemnych ofert wymiany.";
            case "PRICE RANGE" -> "ZAKRES CEN";
            case "Currency: All" -> "Waluta: Wszystkie";
            case "SORT BY" -> "SORTUJ WEDŁUG";
            case "Newest" -> "Najnowsze";
            case "Oldest" -> "Najstarsze";
            case "Lowest price" -> "Najniższa cena";
            case "Highest price" -> "Najwyższa cena";
            case "Most viewed" -> "Najczęściej oglądane";
            case "Favorites only" -> "Tylko ulubione";
            case "Apply filters" -> "Zastosuj filtry";
            case "Listing details" -> "Szczegóły ogłoszenia";
            case "A closer look at your next find" -> "Przyjrzyj się kolejnemu znalezisku";
            case "Loading listing" -> "Wczytywanie ogłoszenia";
            case "If this listing is unavailable, return to the market and try again." -> "Jeśli ogłoszenie jest niedostępne, wróć na rynek i ponów.";
            case "SELLER" -> "SPRZEDAWCA";
            case "Location not provided" -> "Nie podano lokalizacji";
            case "DESCRIPTION" -> "OPIS";
            case "Send a trade request. Both players must be online." -> "Wyślij prośbę o wymianę. Obaj gracze muszą być online.";
            case "Edit" -> "Edytuj";
            case "Pause" -> "Wstrzymaj";
            case "Relist" -> "Wystaw ponownie";
            case "Payment locked for server review." -> "Płatność zablokowana do weryfikacji serwera.";
            case "Only you can manage this listing." -> "Tylko ty możesz zarządzać tym ogłoszeniem.";
            // Heart-marked saved label. A different symbol with Saved, further down, is another
            // key with a different Polish ending.
            case "\u2665 Saved" -> "\u2665 Zapisane";
            case "Message seller" -> "Napisz do sprzedawcy";
            case "\u2194 Send Trade" -> "\u2194 Zaproponuj wymianę";
            case "Message the seller to arrange this sale." -> "Napisz do sprzedawcy, aby uzgodnić sprzedaż.";
            case "Your Marketplace" -> "Twój Marketplace";
            case "Your listings, purchases and saved finds" -> "Twoje ogłoszenia, zakupy i ulubione";
            case "MARKETPLACE ACCOUNT" -> "KONTO MARKETPLACE";
            case "Purchases" -> "Zakupy";
            case "My trades" -> "Moje wymiany";
            case "Your first find is waiting" -> "Pierwsze znalezisko czeka";
            case "Your purchases and sales will appear here." -> "Tutaj pojawią się zakupy i sprzedaże.";
            case "Bought from " -> "Kupiono od ";
            case "Sold to " -> "Sprzedano graczowi ";
            case "Mark notifications read" -> "Oznacz powiadomienia jako przeczytane";
            case "Search listings\u2026" -> "Szukaj ogłoszeń\u2026";
            case "Your server's market \u00b7 Buy, sell, explore" -> "Rynek twojego serwera \u00b7 Kupuj, sprzedawaj, odkrywaj";
            case "WALLET" -> "PORTFEL";
            case "Filter" -> "Filtruj";
            case "Loading listings\u2026" -> "Wczytywanie ogłoszeń\u2026";
            case "No listings found" -> "Nie znaleziono ogłoszeń";
            case "Try a different category or filter. You can post the first listing." -> "Spróbuj innej kategorii lub filtra. Możesz dodać pierwsze ogłoszenie.";
            case "+ Post a listing" -> "+ Dodaj ogłoszenie";
            case " listings" -> " ogłoszeń";
            case "NEW" -> "NOWE";
            case "Manage" -> "Zarządzaj";
            case "Trade chat" -> "Czat wymiany";
            case "Discuss your trade here." -> "Tutaj omówcie wymianę.";
            case "Waiting\u2026" -> "Oczekiwanie\u2026";
            case "Trade request sent." -> "Prośba o wymianę wysłana.";
            case "Trade opened. Add your items." -> "Wymiana otwarta. Dodaj przedmioty.";
            case "Offer changed. Approvals reset." -> "Oferta zmieniona. Zgody zresetowane.";
            case "Approved. Waiting for the other player." -> "Zatwierdzono. Oczekiwanie na drugiego gracza.";
            case "Trade complete. Items are delivered automatically." -> "Wymiana zakończona. Przedmioty są dostarczane automatycznie.";
            case "Trade cancelled. Items return to your inventory automatically." -> "Wymiana anulowana. Przedmioty automatycznie wracają do ekwipunku.";
            case "You cannot trade the phone you are using." -> "Nie możesz wymienić używanego telefonu.";
            case "Item delivered to your inventory." -> "Przedmiot dostarczony do ekwipunku.";
            case "Inventory full. Your item remains safely stored." -> "Ekwipunek pełny. Przedmiot pozostaje bezpiecznie przechowany.";
            case "Offer or inventory changed. Refresh and select again." -> "Oferta lub ekwipunek zmienione. Odśwież i wybierz ponownie.";
            case "One player already has an open trade." -> "Jeden gracz ma już otwartą wymianę.";
            case "The other player must be online and have a phone." -> "Drugi gracz musi być online i mieć telefon.";
            case "Trading is available for item listings only." -> "Wymiana jest dostępna tylko w ogłoszeniach przedmiotów.";
            // The stack limit 8 is fixed text inside both key and value.
            case "You can offer up to 8 item stacks." -> "Możesz zaoferować do 8 stosów przedmiotów.";
            case "Make inventory space for your waiting items." -> "Zwolnij miejsce w ekwipunku dla oczekujących przedmiotów.";
            case "This item's data is too large to trade." -> "Dane przedmiotu są za duże do wymiany.";
            case "The item's mod is unavailable. Custody is retained." -> "Mod przedmiotu niedostępny. Przedmiot pozostaje przechowany.";
            case "Trade storage needs verification. Custody journal retained; contact an admin." -> "Magazyn wymiany wymaga weryfikacji. Dziennik zachowano; skontaktuj się z administratorem.";
            case "Trade ended. Returns arrive in your inventory automatically." -> "Wymiana zakończona. Zwroty trafiają automatycznie do ekwipunku.";
            case "Direct Sell was removed. Send a trade request." -> "Sprzedaż bezpośrednia usunięta. Wyślij prośbę o wymianę.";
            case "Trade request failed. Refresh." -> "Prośba o wymianę nieudana. Odśwież.";
            case "Message reply delayed. Check the conversation." -> "Odpowiedź na wiadomość opóźniona. Sprawdź rozmowę.";
            case "Reply delayed. Refresh and check the current trade." -> "Odpowiedź opóźniona. Odśwież i sprawdź obecną wymianę.";
            case "Trade" -> "Wymiana";
            case "Marketplace \u00b7 secure item trading" -> "Marketplace \u00b7 bezpieczna wymiana przedmiotów";
            case "Auto delivery" -> "Automatyczna dostawa";
            case "Your offer" -> "Twoja oferta";
            case " \u00b7 offer" -> " \u00b7 oferta";
            case "SELECT FROM YOUR INVENTORY" -> "WYBIERZ Z EKWIPUNKU";
            case "Tap your own offer to return an item." -> "Dotknij własnej oferty, aby odzyskać przedmiot.";
            case "Changing an offer resets both approvals." -> "Zmiana oferty resetuje obie zgody.";
            case "Working\u2026" -> "Przetwarzanie\u2026";
            case "Withdraw approval" -> "Cofnij zgodę";
            case "Approve" -> "Zatwierdź";
            case "Cancel trade" -> "Anuluj wymianę";
            case "\u2713 Ready" -> "\u2713 Gotowe";
            case "Waiting" -> "Oczekiwanie";
            case "This player wants to trade items with you." -> "Ten gracz chce wymienić z tobą przedmioty.";
            case "Request sent. Waiting for the player to accept." -> "Prośba wysłana. Oczekiwanie na akceptację gracza.";
            case "Accept trade" -> "Akceptuj wymianę";
            case "Cancel request" -> "Anuluj prośbę";
            case "Trade completed" -> "Wymiana zakończona";
            case "Start a new trade" -> "Rozpocznij nową wymianę";
            // This instruction quotes the Send Trade button, and its Polish value quotes the
            // Polish button text given above. The two entries must change together, or the
            // instruction names a button the player cannot find.
            case "Tap Send Trade on an item listing. Both players must be online." -> "Dotknij Zaproponuj wymianę w ogłoszeniu przedmiotu. Obaj gracze muszą być online.";
            case "Automatic delivery" -> "Automatyczna dostawa";
            case "Items go straight to your inventory. Make room if it is full; offline returns arrive on login." -> "Przedmioty trafiają do ekwipunku. Zwolnij miejsce, jeśli jest pełny; zwroty offline przychodzą po zalogowaniu.";
            case "No items waiting" -> "Brak oczekujących przedmiotów";
            case "Auto" -> "Automatycznie";
            case "ADD TO OFFER" -> "DODAJ DO OFERTY";
            case "Select all" -> "Zaznacz wszystko";
            case "Add item" -> "Dodaj przedmiot";
            case "Added items remain in server custody until the trade ends." -> "Dodane przedmioty pozostają na serwerze do zakończenia wymiany.";
            case "Are you sure?" -> "Czy na pewno?";
            case "YOU GIVE" -> "ODDAJESZ";
            case "No items" -> "Brak przedmiotów";
            case "YOU RECEIVE" -> "OTRZYMUJESZ";
            case "Offer changed. Go back and review it." -> "Oferta się zmieniła. Wróć i sprawdź ją.";
            case "You will give these items without receiving anything." -> "Oddasz te przedmioty, nie otrzymując niczego.";
            case "The trade completes when both players approve." -> "Wymiana kończy się po zatwierdzeniu przez obu graczy.";
            case "Yes, approve" -> "Tak, zatwierdź";
            case "Go back" -> "Wróć";
            // Saving with three ASCII dots maps to the same Polish text as the ellipsis-character
            // key near the top. The ASCII dots are replaced by the single ellipsis character in
            // the result.
            case "Saving..." -> "Zapisywanie\u2026";
            case "ACTIVE" -> "AKTYWNE";
            case "SOLD" -> "SPRZEDANE";
            case "PURCHASES" -> "ZAKUPY";
            case "AUTOMATIC DELIVERY" -> "AUTOMATYCZNA DOSTAWA";
            case "Minecraft player \u2022 X user" -> "Gracz Minecraft \u2022 użytkownik X";
            case "Start a conversation" -> "Rozpocznij rozmowę";
            case "Photo" -> "Zdjęcie";
            case "Location" -> "Lokalizacja";
            case "Lumi post" -> "Post Lumi";
            case "Lumi user" -> "Użytkownik Lumi";
            case "X Profile" -> "Profil X";
            case "Profile" -> "Profil";
            case "Player" -> "Gracz";
            case "Edit profile" -> "Edytuj profil";
            case "Following" -> "Obserwowani";
            case "Requested" -> "Wysłano prośbę";
            case "Follow" -> "Obserwuj";
            // The one-space form of the joined prefix. The two-space form near the top is a
            // separate key, and both give the same Polish value.
            case "\u25a3 Joined " -> "\u25a3 Dołączył(a) ";
            // Reached when en was null or empty, and returns empty. That is the same value the
            // default would give from safeEn.
            case "" -> "";
            case "Followers" -> "Obserwujący";
            case "No posts yet" -> "Brak postów";
            case "No content in this tab yet" -> "Brak treści w tej zakładce";
            case "Delete" -> "Usuń";
            case "Delete post?" -> "Usunąć post?";
            case "This action cannot be undone." -> "Tej czynności nie można cofnąć.";
            case "Cancel" -> "Anuluj";
            case "Write. Share. Connect." -> "Pisz. Udostępniaj. Łącz się.";
            case "\u25a3  Photo" -> "\u25a3  Zdjęcie";
            case "\u25a3  Photo added" -> "\u25a3  Dodano zdjęcie";
            case "What is happening?" -> "Co się dzieje?";
            case "Explore" -> "Odkrywaj";
            case "Search players by nickname" -> "Szukaj graczy po nicku";
            case "Incoming " -> "Przychodzące ";
            case "Sent " -> "Wysłane ";
            case "Accept" -> "Akceptuj";
            case "Decline" -> "Odrzuć";
            case "Pending: " -> "Oczekujące: ";
            case "No follow requests" -> "Brak próśb o obserwowanie";
            case "Pending" -> "Oczekuje";
            case "Notifications" -> "Powiadomienia";
            case " wants to follow you" -> " chce Cię obserwować";
            case "Show more" -> "Pokaż więcej";
            // Save toggles marked with other symbols. Each symbol form is a separate key, and the
            // Polish past form here differs from the one used with the heart above.
            case "\u25c6 Saved" -> "\u25c6 Zapisano";
            case "\u25c7 Save" -> "\u25c7 Zapisz";
            case "Photo not found" -> "Nie znaleziono zdjęcia";
            case "Add a photo to the post" -> "Dodaj zdjęcie do posta";
            case "Choose from gallery or take a photo now" -> "Wybierz z galerii lub zrób zdjęcie teraz";
            case "No photos in gallery" -> "Brak zdjęć w galerii";
            case "\u25c9  Open camera" -> "\u25c9  Otwórz aparat";
            case "\u25a3  Add selected" -> "\u25a3  Dodaj wybrane";
            // Lower-case now has its own entry. A capitalised Now would miss and stay English.
            case "now" -> "teraz";
            case "TARGET  " -> "CEL  ";
            case " blocks" -> " bloków";
            case "CURRENT POSITION" -> "AKTUALNA POZYCJA";
            case "Replies" -> "Odpowiedzi";
            case "\u25cb Reply" -> "\u25cb Odpowiedz";
            case "Send your reply" -> "Wyślij odpowiedź";
            case "Reply" -> "Odpowiedz";
            case "BlockPost Profile" -> "Profil BlockPost";
            case "BlockPost profile" -> "Profil BlockPost";
            case "Change avatar and cover photo" -> "Zmień awatar i zdjęcie w tle";
            case "Bio" -> "Bio";
            case "Tell people about yourself..." -> "Opowiedz coś o sobie...";
            case "Save" -> "Zapisz";
            case "Choose one of the gallery buttons above" -> "Wybierz jeden z przycisków galerii powyżej";
            case "Click a photo" -> "Kliknij zdjęcie";
            case "No photos found in gallery" -> "Nie znaleziono zdjęć w galerii";
            case "Select" -> "Wybierz";
            // Messages and News further down give the same Polish word. The mapping is not
            // one-to-one, so the English key cannot be recovered from a Polish result.
            case "Messages" -> "Wiadomości";
            case "Contacts" -> "Kontakty";
            case "Journal" -> "Dziennik";
            case "Calculator" -> "Kalkulator";
            case "Tasks" -> "Zadania";
            case "Notes" -> "Notatki";
            case "Music" -> "Muzyka";
            case "Calendar" -> "Kalendarz";
            case "Clock" -> "Zegar";
            case "Camera" -> "Aparat";
            case "Gallery" -> "Galeria";
            case "Evidence" -> "Dowody";
            case "Store" -> "Sklep";
            case "Bank" -> "Bank";
            case "Codex" -> "Kodeks";
            case "Forums" -> "Fora";
            case "News" -> "Wiadomości";
            case "Settings" -> "Ustawienia";
            case "Phone" -> "Telefon";
            case "Social" -> "Społeczności";
            case "Chat" -> "Czat";
            case "My Photo" -> "Moje zdjęcie";
            case "GPS Location - " -> "Lokalizacja GPS - ";
            case "World" -> "Świat";
            case "All Apps" -> "Wszystkie aplikacje";
            case "Classic" -> "Klasyczny";
            case "Off" -> "Wył.";
            // min without a leading space. The space-led form is a separate entry above.
            case "min" -> "min";
            case "MPhone Video" -> "Wideo MPhone";
            case "MPhone Audio" -> "Dźwięk MPhone";
            case "Unknown" -> "Nieznany";
            case "Incoming video call" -> "Przychodzące połączenie wideo";
            case "Incoming call" -> "Połączenie przychodzące";
            case " seconds" -> " sekund";
            case "Voice call" -> "Połączenie głosowe";
            case "Video call" -> "Połączenie wideo";
            case "Camera off" -> "Aparat wyłączony";
            case "X  Full screen" -> "X  Pełny ekran";
            case "Recents" -> "Ostatnie";
            case "Keypad" -> "Klawiatura";
            case "Voice" -> "Głos";
            case "No recent calls" -> "Brak ostatnich połączeń";
            case "Add contacts from Messages" -> "Dodawaj kontakty z Wiadomości";
            // One-space online and offline fragments. The two-space forms above are matched
            // separately.
            case " \u00b7 Online" -> " \u00b7 Online";
            case " \u00b7 Offline" -> " \u00b7 Offline";
            case "4-digit number" -> "4-cyfrowy numer";
            case "Not in contacts" -> "Brak w kontaktach";
            case "Add this player first" -> "Najpierw dodaj tego gracza";
            case "This player is blocked" -> "Ten gracz jest zablokowany";
            case "Simple Voice Chat unavailable" -> "Simple Voice Chat jest niedostępny";
            case "Missed" -> "Nieodebrane";
            case "Declined" -> "Odrzucone";
            case "No answer" -> "Brak odpowiedzi";
            case "Busy" -> "Zajęty";
            case "Offline" -> "Offline";
            case "Cancelled" -> "Anulowane";
            case "Interrupted" -> "Przerwane";
            case "Completed" -> "Zakończone";
            case "MPhone Security" -> "Bezpieczeństwo MPhone";
            case "Create Passcode" -> "Utwórz kod dostępu";
            case "Confirm Passcode" -> "Potwierdź kod dostępu";
            case "Passcode Saved" -> "Kod dostępu zapisany";
            case "Choose a 4-digit PIN" -> "Wybierz 4-cyfrowy PIN";
            case "Enter the same PIN again" -> "Wprowadź ponownie ten sam PIN";
            case "Your MPhone is protected" -> "Twój MPhone jest chroniony";
            case "PINs did not match" -> "Kody PIN nie są zgodne";
            case "Could not save PIN" -> "Nie udało się zapisać PIN-u";
            case "Contact" -> "Kontakt";
            case "Message" -> "Wiadomość";
            case "Video" -> "Wideo";
            case "Remove from contacts" -> "Usuń z kontaktów";
            case "Block player" -> "Zablokuj gracza";
            case "Blocking removes the contact and stops calls/messages" -> "Zablokowanie usuwa kontakt i zatrzymuje połączenia/wiadomości";
            case "Photos" -> "Zdjęcia";
            case "Saved to Photos" -> "Zapisano w Zdjęciach";
            case "No new notifications" -> "Brak nowych powiadomień";
            case "You're all caught up" -> "Wszystko nadrobione";
            case " more" -> " więcej";
            case "Front camera" -> "Przedni aparat";
            case "Back camera" -> "Tylny aparat";
            case "Front" -> "Przód";
            case "Minimize" -> "Minimalizuj";
            case "Minimize video" -> "Minimalizuj wideo";
            case "Call ended" -> "Połączenie zakończone";
            case "Video calling\u2026" -> "Łączenie wideo\u2026";
            // The ellipsis is part of the key. Calling without it is a separate entry earlier in
            // the table with its own value.
            case "Calling\u2026" -> "Łączenie\u2026";
            case "Incoming voice call" -> "Przychodzące połączenie głosowe";
            case "Lumi DM" -> "Lumi DM";
            case "Start a private Lumi chat" -> "Rozpocznij prywatny czat Lumi";
            case "Lumi Post" -> "Post Lumi";
            case "Shared post could not be opened" -> "Nie udało się otworzyć udostępnionego posta";
            case "Photo post" -> "Post ze zdjęciem";
            case "Open post \u203a" -> "Otwórz post \u203a";
            // The check marks are escapes kept unchanged in the value. Only the word in front of
            // them is translated.
            case "Read \u2713\u2713" -> "Przeczytano \u2713\u2713";
            case "Sent \u2713" -> "Wysłano \u2713";
            case " is typing\u2026" -> " pisze\u2026";
            case "Follow first to send a message" -> "Najpierw zacznij obserwować, aby wysłać wiadomość";
            case "Reply: " -> "Odpowiedź: ";
            case "Message\u2026" -> "Wiadomość\u2026";
            case "Send Photo" -> "Wyślij zdjęcie";
            case "Send selected photo" -> "Wyślij wybrane zdjęcie";
            case "Account" -> "Konto";
            case "Transfer" -> "Przelew";
            case "Connecting account" -> "Łączenie konta";
            case "Not installed on the server" -> "Nie zainstalowano na serwerze";
            case "Account unavailable" -> "Konto niedostępne";
            case "Refresh" -> "Odśwież";
            case "Connected" -> "Połączono";
            case "Available balance" -> "Dostępne saldo";
            case "Currency" -> "Waluta";
            case "Send money" -> "Wyślij pieniądze";
            case "Balances" -> "Salda";
            case "currencies" -> "waluty";
            case "Recipient" -> "Odbiorca";
            case "Select contact" -> "Wybierz kontakt";
            case "Online" -> "Online";
            case "Denomination" -> "Nominał";
            case "Unit" -> "Jednostka";
            case "Amount" -> "Kwota";
            case "Available" -> "Dostępne";
            // Amount too large and Amount is too large, further down, both give the same Polish
            // sentence. The table has one entry per English wording, not per meaning.
            case "Amount too large" -> "Kwota jest zbyt duża";
            case "Insufficient" -> "Niewystarczające";
            case "To send" -> "Do wysłania";
            case "Processing" -> "Przetwarzanie";
            case "Continue" -> "Kontynuuj";
            case "Select recipient" -> "Wybierz odbiorcę";
            case "Search contacts" -> "Szukaj kontaktów";
            case "No contacts yet" -> "Brak kontaktów";
            case "No matching contacts" -> "Brak pasujących kontaktów";
            case "contacts" -> "kontakty";
            case "Confirm transfer" -> "Potwierdź przelew";
            case "Send" -> "Wyślij";
            case "Recipient not found" -> "Nie znaleziono odbiorcy";
            case "Recipient is not a contact" -> "Odbiorca nie jest w kontaktach";
            case "You cannot transfer to yourself" -> "Nie możesz wysłać przelewu do siebie";
            case "Invalid amount" -> "Nieprawidłowa kwota";
            case "Amount is too large" -> "Kwota jest zbyt duża";
            case "Insufficient balance" -> "Niewystarczające saldo";
            case "Bank account unavailable" -> "Konto bankowe niedostępne";
            // The form without a full stop of the unavailability message whose full-stop form
            // appears near the top. Both produce Polish text ending the same way as their keys.
            case "Lightman's Currency is unavailable" -> "Lightman's Currency jest niedostępne";
            case "Wait before trying again" -> "Odczekaj przed kolejną próbą";
            case "This transfer was already processed" -> "Ten przelew został już przetworzony";
            case "Verifying transfer result" -> "Weryfikowanie wyniku przelewu";
            case "Check balance before resending" -> "Sprawdź saldo przed ponowną wysyłką";
            case "The server did not respond" -> "Serwer nie odpowiedział";
            case "Transfer could not be completed" -> "Nie udało się wykonać przelewu";
            case "Transfer complete" -> "Przelew zakończony";
            case "Money received" -> "Otrzymano pieniądze";
            case "No followers yet" -> "Brak obserwujących";
            case "Not following anyone yet" -> "Nie obserwujesz jeszcze nikogo";
            // A fragment placed between two values. The spaces on both sides are kept, so the
            // result still separates them.
            case " of " -> " z ";
            case "Photo unavailable" -> "Zdjęcie niedostępne";
            case "Tap photo or back to close" -> "Dotknij zdjęcia lub wróć, aby zamknąć";
            case "Post unavailable" -> "Post niedostępny";
            case "No comments yet" -> "Brak komentarzy";
            case "Add a comment\u2026" -> "Dodaj komentarz\u2026";
            case "Share in Lumi DM" -> "Udostępnij w Lumi DM";
            case "Sent" -> "Wysłano";
            case "Follow someone first to share posts" -> "Najpierw zacznij kogoś obserwować, aby udostępniać posty";
            case "Close" -> "Zamknij";
            case "It will also be permanently removed from your profile." -> "Zostanie również trwale usunięty z Twojego profilu.";
            case "Lumi Profile" -> "Profil Lumi";
            case "Blocked" -> "Zablokowany";
            case "Posts" -> "Posty";
            case "Stop" -> "Zatrzymaj";
            case "Listen" -> "Odsłuchaj";
            case "RECORDING" -> "NAGRYWANIE";
            case "PREPARING" -> "PRZYGOTOWYWANIE";
            case "VOICE NOTE" -> "NOTATKA GŁOSOWA";
            case "READY TO RECORD" -> "GOTOWE DO NAGRANIA";
            case "Release to finish" -> "Puść, aby zakończyć";
            case "Preparing your voice note" -> "Przygotowywanie notatki głosowej";
            case "Listen before sending" -> "Odsłuchaj przed wysłaniem";
            case "Touch and hold to record" -> "Przytrzymaj, aby nagrać";
            // Two wordings of the record hint give the same Polish value. Each wording still needs
            // its own entry.
            case "Hold to record" -> "Przytrzymaj, aby nagrać";
            case "Search players" -> "Szukaj graczy";
            case "Search name or UUID" -> "Szukaj nazwy lub UUID";
            case "Access denied" -> "Brak dostępu";
            case "Manage your community" -> "Zarządzaj społecznością";
            case "PLAYERS" -> "GRACZE";
            case "RESTRICTED" -> "OGRANICZENI";
            case "Find" -> "Znajdź";
            case "Updating\u2026" -> "Aktualizowanie\u2026";
            case "Select to manage" -> "Wybierz, aby zarządzać";
            case "Loading players" -> "Wczytywanie graczy";
            case "Search by name or UUID" -> "Szukaj według nazwy lub UUID";
            case "Player management" -> "Zarządzanie graczami";
            case "APP ACCESS" -> "DOSTĘP DO APLIKACJI";
            case "Banned" -> "Zbanowany";
            case "Allowed" -> "Dozwolony";
            case "Unban" -> "Odbanuj";
            case "Protected" -> "Chroniony";
            case "Ban" -> "Zbanuj";
            case "Panel access" -> "Dostęp do panelu";
            case "OP is managed by the server" -> "OP zarządza serwer";
            case "Moderator \u00b7 manages app bans" -> "Moderator \u00b7 zarządza banami aplikacji";
            case "Player \u00b7 no panel access" -> "Gracz \u00b7 brak dostępu do panelu";
            case "Remove moderator" -> "Usuń moderatora";
            case "Appoint moderator" -> "Wyznacz moderatora";
            case "Only OP can change assignments" -> "Tylko OP może zmieniać przydziały";
            case "Back to players" -> "Wróć do graczy";
            case "Waiting for the server\u2026" -> "Oczekiwanie na serwer\u2026";
            case "Changes saved" -> "Zmiany zapisane";
            case "Details changed. Review and try again." -> "Dane się zmieniły. Sprawdź i ponów.";
            case "Denied. Check your permissions." -> "Odmowa. Sprawdź uprawnienia.";
            case "Player not found. Refresh the list." -> "Nie znaleziono gracza. Odśwież listę.";
            case "No response. Refresh to check the result." -> "Brak odpowiedzi. Odśwież, aby sprawdzić wynik.";
            case "Permissions synced with the server" -> "Uprawnienia zsynchronizowane z serwerem";
            case "Unable to complete. Try again." -> "Nie można ukończyć. Spróbuj ponownie.";
            case "Apply this change to this player?" -> "Zastosować zmianę do tego gracza?";
            case "Apply" -> "Zastosuj";
            case "Moderator" -> "Moderator";
            case "Checking access" -> "Sprawdzanie dostępu";
            case "You are banned" -> "Masz bana w tej aplikacji";
            case "Talk to an admin." -> "Skontaktuj się z administratorem.";
            case "Back to home" -> "Wróć na ekran główny";
            case "Your following feed is empty" -> "Kanał obserwowanych jest pusty";
            case "Posts from people you follow appear here" -> "Tutaj pojawią się wpisy obserwowanych osób";
            case "You won" -> "Wygrana";
            case "Hold to ear" -> "Przyłóż do ucha";
            case "Search apps" -> "Szukaj aplikacji";
            // Clear Night is a separate key from Clear and Clear skies. Each of the three gets its
            // own Polish phrase.
            case "Clear Night" -> "Pogodna noc";
            case "Change PIN" -> "Zmień PIN";
            case "Add contact" -> "Dodaj kontakt";
            case "Search conversations" -> "Szukaj rozmów";
            case "Phone Model" -> "Model telefonu";
            case "Your phone. A new look." -> "Twój telefon. Nowy wygląd.";
            case "Add Music" -> "Dodaj muzykę";
            case "Add your own music" -> "Dodaj własną muzykę";
            case "Choose an audio file from your device" -> "Wybierz plik audio z urządzenia";
            case "File requirements" -> "Wymagania pliku";
            case "Supported types" -> "Obsługiwane formaty";
            case "Maximum file size" -> "Maksymalny rozmiar";
            case "Maximum duration" -> "Maksymalny czas";
            case "7 minutes" -> "7 minut";
            case "Audio channels" -> "Kanały audio";
            case "Mono or stereo" -> "Mono lub stereo";
            case "Choose music from files" -> "Wybierz muzykę z plików";
            case "The selected file stays on this device" -> "Wybrany plik pozostaje na tym urządzeniu";
            case "Choose a music file" -> "Wybierz plik muzyczny";
            case "Could not open the file picker" -> "Nie można otworzyć wyboru plików";
            case "The file could not be read" -> "Nie można odczytać pliku";
            case "Track added" -> "Utwór dodany";
            case "Could not add the track" -> "Nie można dodać utworu";
            case "Only OGG and WAV are supported" -> "Obsługiwane są tylko OGG i WAV";
            case "The file is larger than 50 MB" -> "Plik przekracza 50 MB";
            case "The audio is too long to process" -> "Dźwięk jest za długi do przetworzenia";
            case "The audio file is invalid or unsupported" -> "Plik audio nieprawidłowy lub nieobsługiwany";
            case "The track could not be copied to the library" -> "Nie można skopiować utworu do biblioteki";
            case "Favorites" -> "Ulubione";
            case "Songs" -> "Utwory";
            case "Songs you like" -> "Utwory, które lubisz";
            case " favorites" -> " ulubionych";
            case "No favorites yet" -> "Brak ulubionych";
            case "Songs you heart will appear here" -> "Tutaj pojawią się utwory oznaczone sercem";
            // These entries render Passcode as PIN, while the setup entries above use a longer
            // phrase. The table has no shared term list, so each key's wording is set on its own.
            case "New Passcode" -> "Nowy PIN";
            case "Passcode Changed" -> "PIN zmieniony";
            case "Choose a new 4-digit PIN" -> "Wybierz nowy 4-cyfrowy PIN";
            case "Contacts and messages were kept" -> "Kontakty i wiadomości zachowano";
            case "Minecraft account and device preferences" -> "Konto Minecraft i ustawienia urządzenia";
            case "MPhone account" -> "Konto MPhone";
            case "No matching settings" -> "Brak pasujących ustawień";
            case "Lock" -> "Blokada";
            case "Both" -> "Oba";
            case "Built-in" -> "Wbudowane";
            case "My Photos" -> "Moje zdjęcia";
            case "Applied" -> "Zastosowano";
            case "YouTube browser could not start" -> "Nie można uruchomić przeglądarki YouTube";
            case "Preparing YouTube..." -> "Przygotowywanie YouTube...";
            case "MCEF is required for YouTube" -> "YouTube wymaga MCEF";
            case "MCEF is completely optional." -> "MCEF jest całkowicie opcjonalny.";
            case "All other phone features keep working without it." -> "Wszystkie pozostałe funkcje telefonu działają bez niego.";
            case "Market" -> "Rynek";
            case "My listings" -> "Moje ogłoszenia";
            case "\u2194 Trade" -> "\u2194 Wymiana";
            // A reminder prefix ending in a colon and a space after an escaped dash, so whatever
            // is appended stays separated in Polish.
            case "Calendar reminder \u2014 Minecraft day: " -> "Przypomnienie \u2014 dzień Minecraft: ";
            case "Note" -> "Notatka";
            case "\u2039 Notes" -> "\u2039 Notatki";
            case "New Note" -> "Nowa notatka";
            case "Edit Note" -> "Edytuj notatkę";
            case "Title" -> "Tytuł";
            case "Delete Note" -> "Usuń notatkę";
            case "Write something\u2026" -> "Napisz coś\u2026";
            case "MINDER MATCH" -> "DOPASOWANIE MINDER";
            case "IT'S A MATCH" -> "TO DOPASOWANIE";
            case "You and " -> "Ty i ";
            case " liked each other." -> " polubiliście się nawzajem.";
            case "Send the first message and start chatting." -> "Wyślij pierwszą wiadomość i zacznij rozmawiać.";
            case "This match is no longer active" -> "To dopasowanie nie jest już aktywne";
            case "Write a message\u2026" -> "Napisz wiadomość\u2026";
            case "Unblock" -> "Odblokuj";
            case "Block" -> "Zablokuj";
            case "Back to matches" -> "Wróć do dopasowań";
            case "Delete message" -> "Usuń wiadomość";
            // Any English text without an entry is returned as given, so untranslated labels show
            // in English rather than blank. null en was already turned into empty, so this method
            // never returns null.
            default -> safeEn;
        };
    }

    /**
     * Translates a Turkish message string into Polish. Null becomes empty and blank input is
     * returned as given. Otherwise a whole-message table is tried first, followed by a series of
     * opening and ending checks that keep the variable text and put it into Polish wording. A
     * message that matches nothing comes back unchanged, in Turkish.
     */
    static String network(String raw) {
        // Null and blank inputs are handled before the switch, because switching on null throws.
        // Blank input such as three spaces comes back exactly as it went in, spaces included, not
        // trimmed.
        if (raw == null || raw.isBlank()) {
            // null maps to empty here. Every later path returns raw, a table value or a built
            // string, so the method never returns null.
            return raw == null ? "" : raw;
        }
        // Whole-message table: a key must equal the full message, final full stop included. The
        // default returns raw itself, and the comparison below uses that to detect a miss.
        String exact = switch (raw) {
            // Photo and content sending refusals. Several differ by a single word, and each needs
            // its own key because matching is exact.
            case "Fotoğraf gönderilemedi." -> "Nie udało się wysłać zdjęcia.";
            case "Bu kişiyle fotoğraf paylaşımı engellendi." -> "Udostępnianie zdjęć tej osobie jest zablokowane.";
            case "Lumi'de fotoğraf için iki hesabın da birbirini takip etmesi gerekir." -> "Aby udostępniać zdjęcia w Lumi, oba konta muszą się wzajemnie obserwować.";
            case "Fotoğraf göndermek için kişi ekli olmalı." -> "Przed wysłaniem zdjęcia dodaj tę osobę do kontaktów.";
            case "İçerik gönderilemedi." -> "Nie udało się wysłać treści.";
            case "Bu kişiyle paylaşım engellendi." -> "Udostępnianie tej osobie jest zablokowane.";
            case "Göndermek için kişi ekli olmalı." -> "Przed wysłaniem dodaj tę osobę do kontaktów.";
            case "Fotoğraf verisi bulunamadı." -> "Nie znaleziono danych zdjęcia.";
            // Contact request steps, from sent through accepted, declined, cancelled, removed and
            // blocked. Each message is fixed text with no name inside, so each is translated
            // whole.
            case "Oyuncu veya telefon numarası bulunamadı." -> "Nie znaleziono gracza ani numeru telefonu.";
            case "Bu kişiyle iletişim engellendi." -> "Komunikacja z tą osobą jest zablokowana.";
            case "Bu kişi zaten kişilerinde." -> "Ta osoba jest już w Twoich kontaktach.";
            case "Bu kişiye zaten bekleyen bir isteğin var." -> "Masz już oczekującą prośbę do tej osoby.";
            case "İstek gönderildi." -> "Prośba została wysłana.";
            case "Yeni kişi isteği." -> "Nowa prośba o kontakt.";
            case "Geçersiz kişi." -> "Nieprawidłowy kontakt.";
            case "İstek bulunamadı." -> "Nie znaleziono prośby.";
            case "Kişi eklendi." -> "Kontakt dodany.";
            case "Kişi isteğin kabul edildi." -> "Twoja prośba o kontakt została zaakceptowana.";
            case "İstek reddedildi." -> "Prośba odrzucona.";
            case "İstek iptal edildi." -> "Prośba anulowana.";
            case "Kişi kaldırıldı." -> "Kontakt usunięty.";
            case "Kişi engellendi." -> "Kontakt zablokowany.";
            case "Engel kaldırıldı." -> "Blokada usunięta.";
            case "Lumi gönderisi paylaşılamadı." -> "Nie udało się udostępnić posta Lumi.";
            // Messaging refusals. The Polish keeps the condition stated in the Turkish, such as
            // both accounts following each other or an active match being needed.
            case "Mesaj gönderilemedi." -> "Nie udało się wysłać wiadomości.";
            case "Bu kişiyle mesajlaşma engellendi." -> "Wiadomości do tej osoby są zablokowane.";
            case "Lumi'de mesajlaşmak için iki hesabın da birbirini takip etmesi gerekir." -> "Aby pisać na Lumi, oba konta muszą się wzajemnie obserwować.";
            case "Minder mesajı için aktif eşleşme gerekli." -> "Do wysłania wiadomości Minder wymagane jest aktywne dopasowanie.";
            case "Mesaj göndermek için kişi ekli olmalı." -> "Przed wysłaniem wiadomości dodaj tę osobę do kontaktów.";
            case "Yalnız kendi mesajını silebilirsin." -> "Możesz usuwać tylko własne wiadomości.";
            // Call refusals and outcomes. The 15-second wait is literal text in both languages, so
            // a message quoting another duration would miss this entry and stay Turkish.
            case "Aramak için kişi veya Minder eşleşmesi olmalısınız." -> "Aby zadzwonić, musicie być kontaktami lub mieć dopasowanie w Minder.";
            case "Bu kişiyle arama yapılamıyor." -> "Nie możesz zadzwonić do tej osoby.";
            case "Sesli arama için Simple Voice Chat gerekli." -> "Do połączeń głosowych wymagany jest Simple Voice Chat.";
            case "Bu oyuncu şu anda çevrimdışı." -> "Ten gracz jest obecnie offline.";
            case "Zaten devam eden bir araman var." -> "Masz już aktywne połączenie.";
            case "Bu oyuncu şu anda meşgul." -> "Ten gracz jest obecnie zajęty.";
            case "Kabul edilecek bir arama yok." -> "Brak połączenia do odebrania.";
            case "Cevapsız arama." -> "Nieodebrane połączenie.";
            case "Aramaya 15 saniye içinde cevap verilmedi." -> "Połączenie nie zostało odebrane w ciągu 15 sekund.";
            case "Arayan oyuncu artık çevrimiçi değil." -> "Dzwoniący gracz nie jest już online.";
            case "Görüşme başladı." -> "Połączenie rozpoczęte.";
            case "Arama reddedildi." -> "Połączenie odrzucone.";
            case "Telefon görüşmesi kesildi." -> "Połączenie telefoniczne zostało przerwane.";
            case "Karşı taraf ayrıldığı için görüşme sona erdi." -> "Połączenie zakończyło się, ponieważ druga osoba opuściła grę.";
            // Post publishing and deletion results. Each message names its app or post type, and
            // the Polish value names the same one.
            case "Gönderi görseli çok büyük." -> "Obraz posta jest zbyt duży.";
            case "Lumi gönderisi için fotoğraf gerekli." -> "Do posta Lumi wymagane jest zdjęcie.";
            case "Lumi gönderisi paylaşıldı." -> "Post Lumi został udostępniony.";
            case "Story için fotoğraf gerekli." -> "Do relacji wymagane jest zdjęcie.";
            case "Story paylaşıldı." -> "Relacja została udostępniona.";
            case "Gönderi boş olamaz." -> "Post nie może być pusty.";
            case "X gönderisi paylaşıldı." -> "Post X został udostępniony.";
            case "Bilinmeyen sosyal medya uygulaması." -> "Nieznana aplikacja społecznościowa.";
            case "Bu oyuncuyla sosyal etkileşim engellendi." -> "Interakcje społecznościowe z tym graczem są zablokowane.";
            case "Lumi gönderisi silindi." -> "Post Lumi został usunięty.";
            case "Yalnızca kendi Lumi gönderini silebilirsin." -> "Możesz usunąć tylko własny post Lumi.";
            case "X gönderisi silindi." -> "Post X został usunięty.";
            case "Yalnızca kendi X gönderini silebilirsin." -> "Możesz usunąć tylko własny post X.";
            case "Bu oyuncunun sosyal profili bulunamadı." -> "Nie znaleziono profilu społecznościowego tego gracza.";
            case "Bu oyuncu Minder'da kullanılamıyor." -> "Ten gracz nie jest dostępny w Minder.";
            // Voice-chat availability errors distinguish several states: not active on the server,
            // not installed for the player, not connected, and disabled. Each state is its own
            // exact key.
            case "Simple Voice Chat yüklü değil veya sunucuda aktif değil." -> "Simple Voice Chat nie jest zainstalowany lub nie jest aktywny na serwerze.";
            case "Sesli arama başlatılamadı." -> "Nie udało się rozpocząć połączenia głosowego.";
            case "Simple Voice Chat bu oyuncuda yüklü değil." -> "Ten gracz nie ma zainstalowanego Simple Voice Chat.";
            case "Bu oyuncu Simple Voice Chat sunucusuna bağlı değil." -> "Ten gracz nie jest połączony z serwerem Simple Voice Chat.";
            case "Bu oyuncunun Simple Voice Chat bağlantısı devre dışı." -> "Połączenie Simple Voice Chat tego gracza jest wyłączone.";
            case "Geçersiz telefon görüşmesi." -> "Nieprawidłowe połączenie telefoniczne.";
            // The already-in-a-call refusal has three forms: one of the players, the first player,
            // and the second player. Each is keyed separately.
            case "Oyunculardan biri zaten telefon görüşmesinde." -> "Jeden z graczy jest już w trakcie połączenia.";
            case "İlk oyuncu zaten telefon görüşmesinde." -> "Pierwszy gracz jest już w trakcie połączenia.";
            case "İkinci oyuncu zaten telefon görüşmesinde." -> "Drugi gracz jest już w trakcie połączenia.";
            case "BlockGram kullanıcısı" -> "Użytkownik Lumi";
            case "Minecraft oyuncusu \u2022 X kullanıcısı" -> "Gracz Minecraft \u2022 użytkownik X";
            // A miss returns raw itself, which makes the next comparison false and moves on to the
            // pattern checks.
            default -> raw;
        };
        // A different result means the table had an entry, so it is returned at once and no
        // pattern is tried. Every table value differs from its key, so equality can only mean a
        // miss.
        if (!exact.equals(raw)) {
            return exact;
        }
        // Messages with an embedded name or number: translate around the variable part.
        if (raw.startsWith("Yeni bir gönderi paylaşmak için ") && raw.endsWith(" saniye bekle.")) {
            // The slice is copied without parsing, so whatever lies between the two fixed parts,
            // digits or not, goes into the Polish sentence as is.
            String seconds = raw.substring("Yeni bir gönderi paylaşmak için ".length(),
                    raw.length() - " saniye bekle.".length());
            return "Poczekaj " + seconds + " s przed opublikowaniem kolejnego posta.";
        }
        // Only the opening is fixed here, and everything after it is appended to the Polish
        // opening. Example: the opening followed by Steve gives Masz nowe dopasowanie: Steve.
        if (raw.startsWith("Yeni bir eşleşmen var: ")) {
            return "Masz nowe dopasowanie: " + raw.substring("Yeni bir eşleşmen var: ".length());
        }
        // The video-calling ending is tested before the plain calling ending below because it also
        // ends with that shorter ending. Swapping the two checks would send a video message to the
        // plain branch and leave a Turkish word inside the name. Example: Steve plus this ending
        // gives Połączenie wideo: Steve...
        if (raw.endsWith(" görüntülü aranıyor...")) {
            return "Połączenie wideo: "
                    + raw.substring(0, raw.length() - " görüntülü aranıyor...".length())
                    + "...";
        }
        // Plain outgoing-call ending. The text before it moves behind a Polish prefix, and the
        // three dots removed with the ending are added back at the end.
        if (raw.endsWith(" aranıyor...")) {
            return "Łączenie: " + raw.substring(0, raw.length() - " aranıyor...".length()) + "...";
        }
        // Incoming-call endings keep the name first and append Polish. The video form does not end
        // with the plain form, because the word before the verb differs, so these two checks work
        // in either order.
        if (raw.endsWith(" seni görüntülü arıyor.")) {
            return raw.substring(0, raw.length() - " seni görüntülü arıyor.".length())
                    + " dzwoni do Ciebie przez wideo.";
        }
        // Example: Steve followed by this ending gives Steve dzwoni do Ciebie. A message that is
        // exactly the ending leaves an empty name, so the result starts with the space of the
        // Polish part.
        if (raw.endsWith(" seni arıyor.")) {
            return raw.substring(0, raw.length() - " seni arıyor.".length()) + " dzwoni do Ciebie.";
        }
        // Declined and ended calls move the name behind a Polish prefix and close with a full
        // stop. The cut removes the Turkish full stop along with the ending.
        if (raw.endsWith(" aramayı reddetti.")) {
            return "Połączenie odrzucone: "
                    + raw.substring(0, raw.length() - " aramayı reddetti.".length()) + ".";
        }
        // Example: Steve plus this ending gives Połączenie zakończone: Steve.
        if (raw.endsWith(" görüşmeyi sonlandırdı.")) {
            return "Połączenie zakończone: "
                    + raw.substring(0, raw.length() - " görüşmeyi sonlandırdı.".length())
                    + ".";
        }
        // The social-activity endings from here on have no final full stop, so a message carrying
        // one will not match and comes back in Turkish. For follow requests, the name moves to the
        // end of a Polish phrase.
        if (raw.endsWith(" takip isteği gönderdi")) {
            return "Prośba o obserwowanie od "
                    + raw.substring(0, raw.length() - " takip isteği gönderdi".length());
        }
        // Accepted follow requests keep the name first, then add a bullet and the Polish phrase.
        if (raw.endsWith(" takip isteğini kabul etti")) {
            return raw.substring(0, raw.length() - " takip isteğini kabul etti".length())
                    + " \u2022 Zaakceptowano Twoją prośbę o obserwowanie";
        }
        // The repost ending does not overlap the share ending below, because the repost form has
        // an extra word before the verb. Each branch cuts the ending, keeps the name and appends a
        // bullet and Polish text.
        if (raw.endsWith(" gönderini yeniden paylaştı")) {
            return raw.substring(0, raw.length() - " gönderini yeniden paylaştı".length())
                    + " \u2022 Udostępnił(a) ponownie Twój post";
        }
        // Same pattern as the repost branch. The (a) form in the value lets one text fit any name
        // in front of it.
        if (raw.endsWith(" gönderini paylaştı")) {
            return raw.substring(0, raw.length() - " gönderini paylaştı".length())
                    + " \u2022 Udostępnił(a) Twój post";
        }
        // Example: Steve plus this ending gives Steve • Polubił(a) Twój post, with the bullet
        // written as an escape.
        if (raw.endsWith(" gönderini beğendi")) {
            return raw.substring(0, raw.length() - " gönderini beğendi".length())
                    + " \u2022 Polubił(a) Twój post";
        }
        // A comment on a post and a reply to a post are different Turkish endings with different
        // Polish texts, so each one is tested separately.
        if (raw.endsWith(" gönderine yorum yaptı")) {
            return raw.substring(0, raw.length() - " gönderine yorum yaptı".length())
                    + " \u2022 Nowy komentarz do Twojego posta";
        }
        if (raw.endsWith(" gönderine yanıt verdi")) {
            return raw.substring(0, raw.length() - " gönderine yanıt verdi".length())
                    + " \u2022 Nowa odpowiedź na Twój post";
        }
        // A reply to a comment uses another form of the noun than the post endings above. None of
        // these endings ends with another, so their relative order does not change any result.
        if (raw.endsWith(" yorumuna yanıt verdi")) {
            return raw.substring(0, raw.length() - " yorumuna yanıt verdi".length())
                    + " \u2022 Nowa odpowiedź na Twój komentarz";
        }
        if (raw.endsWith(" yorumunu beğendi")) {
            return raw.substring(0, raw.length() - " yorumunu beğendi".length())
                    + " \u2022 Polubił(a) Twój komentarz";
        }
        // Likes on a reply are the last pattern tested. A message that reaches the return below
        // matched no table entry and no pattern.
        if (raw.endsWith(" yanıtını beğendi")) {
            return raw.substring(0, raw.length() - " yanıtını beğendi".length())
                    + " \u2022 Polubił(a) Twoją odpowiedź";
        }
        // Unmatched messages come back unchanged, so new wording shows up in Turkish rather than
        // empty.
        return raw;
    }

}
