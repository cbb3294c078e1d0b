/*
 * Converts phone interface text into Italian in two ways: from the English wording through text,
 * and from Turkish server messages through network. text switches on the English string alone,
 * except for five keys (Home, Back, Call, Post, Saved) where an exact Turkish string chooses
 * between two Italian words; English with no case comes back as given, and null becomes empty.
 * network first tries whole-message matches, then a fixed, ordered run of prefix and suffix
 * templates that carry a player name or a number, and returns the input when nothing fits. Neither
 * method reads or writes fields, so calls need no set order.
 */
package com.syvatro.newphone.client.settings;

final class PhoneItalianTranslations {
    /**
     * The private constructor is the only constructor, so no instance can be made from outside and
     * every use goes through the static methods.
     */
    private PhoneItalianTranslations() { }

    // The Turkish text picks the meaning for English keys that have more than one.
    static String text(String tr, String en) {
        // Null Turkish text becomes the empty string so the five equals checks below can run on
        // safeTr without a null check; since none of the Turkish literals is empty, a null tr
        // always selects the second Italian choice for Home, Back, Call, Post and Saved.
        String safeTr = tr == null ? "" : tr;
        // A switch on a null String throws NullPointerException, so en is replaced by "" first;
        // text(null, null) then reaches the empty-string case and returns "".
        String safeEn = en == null ? "" : en;
        // Every branch, the default included, assigns s exactly once, which is what lets the
        // compiler accept the return after the switch without an initial value.
        String s;
        // A String switch matches by hashCode and then equals, so a key hits only on an exact,
        // case-sensitive copy with the same spaces and punctuation; "Photos" and "PHOTOS" are
        // separate entries, and Java rejects a duplicate label, so each English key below appears
        // once.
        switch (safeEn) {
            // Each arrow case assigns one constant; no value is formatted or filled in here, so
            // numbers, names and amounts that appear next to these labels are added by whoever
            // calls text.
            case "Transfer fee" -> s = "Commissione di trasferimento";
            case "Total debit" -> s = "Totale addebitato";
            case "Online recipient required" -> s = "Il destinatario deve essere online";
            // Single words such as Group and Access get one Italian form each; since only the
            // English is compared, every screen that passes the same word receives the same
            // translation.
            case "Group" -> s = "Gruppo";
            case "Access" -> s = "Accesso";
            // Whole sentences are matched as one key, so changing even the final full stop on the
            // English side makes the lookup miss and the default returns the English sentence
            // untranslated.
            case "Only eligible contacts can join the group. Check blocked players." -> s = "Solo i contatti idonei possono entrare. Controlla i giocatori bloccati.";
            case "Only the group admin can do this." -> s = "Solo l’amministratore del gruppo può farlo.";
            case "Cannot add this player. Check your contacts and blocked players." -> s = "Impossibile aggiungere il giocatore. Controlla contatti e blocchi.";
            // The range 1–40 lives only inside the text; the Italian repeats the same figures with
            // the same en dash, and nothing here checks a group name's length.
            case "Group name must be 1–40 characters." -> s = "Il nome del gruppo deve avere 1–40 caratteri.";
            case "Could not complete the group action." -> s = "Impossibile completare l’azione del gruppo.";
            case "Post updated." -> s = "Post aggiornato.";
            case "Could not share the Lumi post." -> s = "Impossibile condividere il post Lumi.";
            case "Could not read the photo data." -> s = "Impossibile leggere i dati della foto.";
            case "Profile full (50 posts). Delete a post or archive it in Settings > My posts." -> s = "Profilo pieno (50 post). Elimina un post o archivialo in Impostazioni > I miei post.";
            case "NOTIFICATIONS" -> s = "NOTIFICHE";
            // Two spacings of this label exist as keys: two spaces after the square here and one
            // space at "▣ Joined "; both return the single-space Italian "▣ Iscritto/a ", so
            // either spelling reaches the same output.
            case "▣  Joined " -> s = "▣ Iscritto/a ";
            case " BLOCKS  •  " -> s = " BLOCCHI  •  ";
            case "CONTACTS" -> s = "CONTATTI";
            // The leading space is part of the key and is kept in the value, so a number placed
            // before the returned text stays separated, for example "3" + " Selezionato".
            case " selected" -> s = " Selezionato";
            case "Choose photo" -> s = "Scegli foto";
            // The value equals the key, so this case returns exactly what the default would;
            // deleting it would leave the output unchanged.
            case "ONLINE" -> s = "ONLINE";
            case "For You" -> s = "Per te";
            case "Messageâ€¦" -> s = "Messaggio…";
            // The trailing space after the colon survives translation, so whatever is appended
            // after "Selezionato: " keeps its gap.
            case "Selected: " -> s = "Selezionato: ";
            case "Write a messageâ€¦" -> s = "Scrivi un messaggio…";
            case "No photos yet" -> s = "Ancora nessuna foto";
            // This key ends with a full stop and the one for "Lightman's Currency is unavailable"
            // further down does not; because matching is exact, each spelling needs its own case,
            // and each keeps its own punctuation in Italian.
            case "Lightman's Currency is unavailable." -> s = "Lightman's Currency non è disponibile.";
            case "PHOTOS" -> s = "FOTO";
            case "Confirm?" -> s = "Conferma?";
            case "♡ Save" -> s = "♡ Salva";
            case "Send  ↵" -> s = "Invia  ↵";
            // Trailing-space labels such as "Available: " are prefixes; with a balance of 500
            // appended the Italian result would read "Disponibile: 500".
            case "Available: " -> s = "Disponibile: ";
            // The key contains an em dash and a trailing space; the Italian value drops the word
            // "Calendar" but keeps the trailing space so an appended day number still reads
            // "…giorno Minecraft: 12".
            case "Calendar reminder — Minecraft day: " -> s = "Promemoria — giorno Minecraft: ";
            case "Voice message" -> s = "Messaggio vocale";
            // The voice and send status messages that follow are separate keys even when they
            // differ by one clause, such as the two "Sending was interrupted" sentences, so each
            // variant needs its own entry to be translated.
            case "Sending was interrupted. Tap to retry." -> s = "Invio interrotto. Tocca per riprovare.";
            case "Could not read pending messages; files were preserved." -> s = "Impossibile leggere i messaggi in attesa; file conservati.";
            case "Connection is not ready. Try again." -> s = "Connessione non pronta. Riprova.";
            case "Could not save locally. Check free space and retry." -> s = "Salvataggio locale fallito. Controlla lo spazio libero e riprova.";
            case "Save queue is busy. Try again." -> s = "Coda di salvataggio occupata. Riprova.";
            case "Could not read the locally saved recording." -> s = "Impossibile leggere la registrazione locale.";
            case "Processing queue is busy. Try again." -> s = "Coda di elaborazione occupata. Riprova.";
            case "You are no longer a member of this group." -> s = "Non fai più parte di questo gruppo.";
            case "Sending was interrupted. Your recording is saved; retry." -> s = "Invio interrotto. Registrazione salvata; riprova.";
            case "No server acknowledgement. Your recording is saved; retry." -> s = "Nessuna conferma dal server. Registrazione salvata; riprova.";
            // This key uses the single ellipsis character; the three-dot spelling "Saving..." has
            // its own case further down, and both return "Salvataggio…" with the single character.
            case "Saving…" -> s = "Salvataggio…";
            case "Queued…" -> s = "In coda…";
            case "Sending…" -> s = "Invio…";
            case "Failed · tap to retry" -> s = "Errore · tocca per riprovare";
            // A key matches as a whole, never as a prefix, so "Read" does not catch "Read by
            // everyone" or "Read ✓✓"; each of these status strings has its own case.
            case "Read by everyone" -> s = "Letto da tutti";
            case "Delivered to everyone" -> s = "Consegnato a tutti";
            case "Read" -> s = "Letto";
            case "Delivered" -> s = "Consegnato";
            case "Sent to server" -> s = "Inviato al server";
            // The 50-post figure appears in several keys (here, the profile-full message and the
            // per-app note); each Italian value repeats 50, so changing the number means editing
            // every such pair.
            case "You have 50 active posts. Archive a post to make room." -> s = "Hai 50 post attivi. Archiviane uno per liberare spazio.";
            case "Press X to open" -> s = "Premi X per aprire";
            // An Italian value may be much longer than its key, as "Modalità aereo" is for
            // "Airplane"; this method does not measure or shorten text.
            case "Airplane" -> s = "Modalità aereo";
            case "New notification" -> s = "Nuova notifica";
            case "Locked" -> s = "Bloccato";
            case "Unlock to continue." -> s = "Sblocca per continuare.";
            case "QUICK SWITCH" -> s = "CAMBIO RAPIDO";
            case "Your notifications appear here." -> s = "Le tue notifiche appaiono qui.";
            // This shorter prompt and the longer "Swipe up or press SPACE to unlock" are distinct
            // keys; the Italian of both uses the typographic apostrophe in "l’alto".
            case "Swipe up or press SPACE" -> s = "Scorri verso l’alto o premi SPAZIO";
            case "Unlock  ↑" -> s = "Sblocca  ↑";
            case "Admin Panel" -> s = "Pannello amministrazione";
            case "Trends for you" -> s = "Tendenze per te";
            case "Trends appear as people post hashtags." -> s = "Le tendenze nascono dagli hashtag pubblicati.";
            case " people talking" -> s = " persone ne parlano";
            case "Who to follow" -> s = "Chi seguire";
            case "Search results" -> s = "Risultati di ricerca";
            case "No players found" -> s = "Nessun giocatore trovato";
            case "Popular posts" -> s = "Post popolari";
            // "All" becomes the masculine plural "Tutti", while "Currency: All" has its own case
            // giving the feminine "Valuta: Tutte"; a bare "All" can never pick the feminine form,
            // because only the English is compared.
            case "All" -> s = "Tutti";
            // No count reaches this method, so plural-form keys such as " new", " members" and "
            // likes" receive the plural Italian whatever number is shown beside them.
            case " new" -> s = " nuovi";
            case "Your X activity will appear here." -> s = "La tua attività su X apparirà qui.";
            case "No posts in your following feed yet" -> s = "Nessun post dalle persone che segui";
            // Upper-case keys map to upper-case Italian values, so the casing of a label carries
            // through translation unchanged.
            case "POLICE GPS" -> s = "GPS POLIZIA";
            case "AMBULANCE GPS" -> s = "GPS AMBULANZA";
            case "GPS NAVIGATION" -> s = "NAVIGAZIONE GPS";
            case "LIVE UNIT ROUTE" -> s = "PERCORSO UNITÀ IN DIRETTA";
            case "X: OPEN FULL MAP" -> s = "X: APRI MAPPA COMPLETA";
            case "Trade request" -> s = "Richiesta di scambio";
            case "Minecraft time" -> s = "Ora Minecraft";
            case "Real time" -> s = "Ora reale";
            case "My Photo" -> s = "La mia foto";
            case "Separate" -> s = "Separato";
            // Voice and audio error sentences are full keys; the Italian often shortens them, for
            // instance "Could not open microphone or recording was interrupted." becomes
            // "Microfono non disponibile o registrazione interrotta.".
            case "Could not open microphone or recording was interrupted." -> s = "Microfono non disponibile o registrazione interrotta.";
            case "Recording too short. Hold a little longer." -> s = "Registrazione troppo breve. Tieni premuto più a lungo.";
            case "Could not play audio. Check your audio device and tap again." -> s = "Riproduzione fallita. Controlla il dispositivo audio e tocca di nuovo.";
            case "Could not decode the recording. Tap again." -> s = "Impossibile decodificare la registrazione. Tocca di nuovo.";
            case "Download failed. Tap again." -> s = "Download fallito. Tocca di nuovo.";
            case "Voice upload was interrupted. Your recording is saved; retry." -> s = "Caricamento vocale interrotto. Registrazione salvata; riprova.";
            case "Voice download timed out. Tap again." -> s = "Download vocale scaduto. Tocca di nuovo.";
            case "Audio device is not responding. Try again." -> s = "Il dispositivo audio non risponde. Riprova.";
            case "Microphone is not responding. Try again." -> s = "Il microfono non risponde. Riprova.";
            case "Audio device is busy. Wait a moment and retry." -> s = "Dispositivo audio occupato. Attendi e riprova.";
            case "No new activity" -> s = "Nessuna nuova attività";
            // The Italian phrases describe the action the button performs: "Unmute" gives "Attiva
            // audio" and "Mute" gives "Disattiva audio".
            case "Unmute" -> s = "Attiva audio";
            case "Mute" -> s = "Disattiva audio";
            case "Tap to retry" -> s = "Tocca per riprovare";
            case "New group" -> s = "Nuovo gruppo";
            case "Group info" -> s = "Info gruppo";
            case "Create" -> s = "Crea";
            // This short form and "You are no longer a member of this group." are separate keys
            // with different Italian ("Non sei più membro" and "Non fai più parte di questo
            // gruppo."), so the wording depends on which English string the caller sends.
            case "You are no longer a member" -> s = "Non sei più membro";
            case "A name. A shared conversation." -> s = "Un nome. Una conversazione condivisa.";
            case "Change photo" -> s = "Cambia foto";
            // " members" keeps its leading space; a count joined before it, such as "4" + "
            // membri", stays readable, and the same holds for " members · group info" a few cases
            // below.
            case " members" -> s = " membri";
            case "Group name" -> s = "Nome gruppo";
            case "ADD MEMBER" -> s = "AGGIUNGI MEMBRO";
            case "MEMBERS" -> s = "MEMBRI";
            case "No contacts to add" -> s = "Nessun contatto da aggiungere";
            case "Add contacts in Messages > Requests." -> s = "Aggiungi contatti in Messaggi > Richieste.";
            case "Admin" -> s = "Amministratore";
            // The combined label is its own key; it is not built from the "You" and "Admin" cases,
            // though its Italian matches theirs ("Tu" and "Amministratore").
            case "You · Admin" -> s = "Tu · Amministratore";
            case "Only selected contacts will be added." -> s = "Saranno aggiunti solo i contatti selezionati.";
            case "Leave group" -> s = "Esci dal gruppo";
            case "Creating…" -> s = "Creazione…";
            case "Leave this group?" -> s = "Uscire da questo gruppo?";
            case "Remove this member?" -> s = "Rimuovere questo membro?";
            case "Access to group history will end." -> s = "L’accesso alla cronologia del gruppo terminerà.";
            case "The next member becomes admin." -> s = "Il prossimo membro diventa amministratore.";
            case "Yes, continue" -> s = "Sì, continua";
            case "Enter a valid group name." -> s = "Inserisci un nome di gruppo valido.";
            case "Select at least one contact." -> s = "Seleziona almeno un contatto.";
            case "This group is unavailable" -> s = "Questo gruppo non è disponibile";
            case " members · group info" -> s = " membri · info gruppo";
            case "Your conversation starts here" -> s = "La tua conversazione inizia qui";
            case "Say hello to your group." -> s = "Saluta il tuo gruppo.";
            case "Loading photo…" -> s = "Caricamento foto…";
            case " photos · scroll" -> s = " foto · scorri";
            case "Add a caption (optional)" -> s = "Aggiungi didascalia (facoltativo)";
            case "Set group photo" -> s = "Imposta foto gruppo";
            case "Could not prepare photo." -> s = "Impossibile preparare la foto.";
            case "My posts" -> s = "I miei post";
            // The figure 50 in this note matches the other 50-post messages; the Italian keeps it
            // and adds nothing that depends on the actual post count.
            case "50 active posts per app. Archives are private." -> s = "50 post attivi per app. Gli archivi sono privati.";
            case "Archive" -> s = "Archivia";
            case "Restore" -> s = "Ripristina";
            case "Voice note" -> s = "Nota vocale";
            case "RECORDING" -> s = "REGISTRAZIONE";
            case "PREPARING" -> s = "PREPARAZIONE";
            case "VOICE NOTE" -> s = "NOTA VOCALE";
            case "READY TO RECORD" -> s = "PRONTO A REGISTRARE";
            case "Release to finish" -> s = "Rilascia per terminare";
            case "Preparing your voice note" -> s = "Preparazione nota vocale";
            case "Listen before sending" -> s = "Ascolta prima di inviare";
            // "Touch and hold to record" and "Hold to record" both return "Tieni premuto per
            // registrare", so two English wordings share one Italian label.
            case "Touch and hold to record" -> s = "Tieni premuto per registrare";
            case "Hold to record" -> s = "Tieni premuto per registrare";
            case "Stop" -> s = "Ferma";
            case "Listen" -> s = "Ascolta";
            case "Search players" -> s = "Cerca giocatori";
            // "UUID" is left as is in the Italian, as are other technical names such as PIN, OP,
            // MCEF, OGG and WAV in later cases.
            case "Search name or UUID" -> s = "Cerca nome o UUID";
            case "Access denied" -> s = "Accesso negato";
            case "Manage your community" -> s = "Gestisci la comunità";
            case "PLAYERS" -> s = "GIOCATORI";
            case "RESTRICTED" -> s = "LIMITATI";
            case "Find" -> s = "Trova";
            case "Updating…" -> s = "Aggiornamento…";
            case "Select to manage" -> s = "Seleziona per gestire";
            case "Loading players" -> s = "Caricamento giocatori";
            case "Search by name or UUID" -> s = "Cerca per nome o UUID";
            case "Player management" -> s = "Gestione giocatori";
            case "APP ACCESS" -> s = "ACCESSO APP";
            case "Banned" -> s = "Bannato";
            case "Allowed" -> s = "Consentito";
            // Verb and state forms are separate keys: "Ban" gives the verb "Banna", "Banned" the
            // state "Bannato", and "Unban" the phrase "Rimuovi ban".
            case "Unban" -> s = "Rimuovi ban";
            case "Protected" -> s = "Protetto";
            case "Ban" -> s = "Banna";
            case "Panel access" -> s = "Accesso al pannello";
            case "OP is managed by the server" -> s = "OP è gestito dal server";
            case "Moderator · manages app bans" -> s = "Moderatore · gestisce i ban delle app";
            case "Player · no panel access" -> s = "Giocatore · nessun accesso al pannello";
            case "Remove moderator" -> s = "Rimuovi moderatore";
            case "Appoint moderator" -> s = "Nomina moderatore";
            case "Only OP can change assignments" -> s = "Solo OP può cambiare gli incarichi";
            case "Back to players" -> s = "Torna ai giocatori";
            case "Waiting for the server…" -> s = "Attesa del server…";
            case "Changes saved" -> s = "Modifiche salvate";
            case "Details changed. Review and try again." -> s = "Dettagli modificati. Controlla e riprova.";
            case "Denied. Check your permissions." -> s = "Negato. Controlla i permessi.";
            case "Player not found. Refresh the list." -> s = "Giocatore non trovato. Aggiorna l’elenco.";
            case "No response. Refresh to check the result." -> s = "Nessuna risposta. Aggiorna per verificare il risultato.";
            case "Permissions synced with the server" -> s = "Permessi sincronizzati con il server";
            case "Unable to complete. Try again." -> s = "Impossibile completare. Riprova.";
            case "Apply this change to this player?" -> s = "Applicare la modifica a questo giocatore?";
            case "Apply" -> s = "Applica";
            case "Moderator" -> s = "Moderatore";
            case "Checking access" -> s = "Verifica accesso";
            // The Italian here is longer than the key and adds "da questa app", so the returned
            // text is not a word-for-word rendering.
            case "You are banned" -> s = "Sei bannato da questa app";
            case "Talk to an admin." -> s = "Contatta un amministratore.";
            case "Back to home" -> s = "Torna alla schermata iniziale";
            case "Your following feed is empty" -> s = "Il feed delle persone seguite è vuoto";
            case "Posts from people you follow appear here" -> s = "Qui appaiono i post delle persone che segui";
            case "You won" -> s = "Hai vinto";
            case "Hold to ear" -> s = "Porta all’orecchio";
            case "Search apps" -> s = "Cerca app";
            // "Clear Night" is a full key with its own Italian "Notte serena"; it is not composed
            // from the separate "Clear" case, which gives "Sereno".
            case "Clear Night" -> s = "Notte serena";
            case "Change PIN" -> s = "Cambia PIN";
            case "Add contact" -> s = "Aggiungi contatto";
            case "Search conversations" -> s = "Cerca conversazioni";
            case "Phone Model" -> s = "Modello telefono";
            case "Your phone. A new look." -> s = "Il tuo telefono. Un nuovo look.";
            case "Add Music" -> s = "Aggiungi musica";
            case "Add your own music" -> s = "Aggiungi la tua musica";
            case "Choose an audio file from your device" -> s = "Scegli un file audio dal dispositivo";
            case "File requirements" -> s = "Requisiti del file";
            case "Supported types" -> s = "Formati supportati";
            // Size and duration labels have no value attached; the limits themselves appear only
            // in other keys, such as "7 minutes" and "The file is larger than 50 MB", whose
            // Italian keeps the same numbers.
            case "Maximum file size" -> s = "Dimensione massima";
            case "Maximum duration" -> s = "Durata massima";
            case "7 minutes" -> s = "7 minuti";
            case "Audio channels" -> s = "Canali audio";
            case "Mono or stereo" -> s = "Mono o stereo";
            case "Choose music from files" -> s = "Scegli musica dai file";
            case "The selected file stays on this device" -> s = "Il file scelto resta su questo dispositivo";
            case "Choose a music file" -> s = "Scegli un file musicale";
            case "Could not open the file picker" -> s = "Impossibile aprire il selettore di file";
            case "The file could not be read" -> s = "Impossibile leggere il file";
            case "Track added" -> s = "Brano aggiunto";
            case "Could not add the track" -> s = "Impossibile aggiungere il brano";
            // Format names are kept in the Italian; the message says only OGG and WAV, and this
            // method does no file checking itself.
            case "Only OGG and WAV are supported" -> s = "Sono supportati solo OGG e WAV";
            case "The file is larger than 50 MB" -> s = "Il file supera 50 MB";
            case "The audio is too long to process" -> s = "Audio troppo lungo da elaborare";
            case "The audio file is invalid or unsupported" -> s = "File audio non valido o non supportato";
            case "The track could not be copied to the library" -> s = "Impossibile copiare il brano nella libreria";
            case "Favorites" -> s = "Preferiti";
            case "Songs" -> s = "Brani";
            case "Songs you like" -> s = "Brani che ti piacciono";
            case " favorites" -> s = " preferiti";
            case "No favorites yet" -> s = "Nessun preferito";
            case "Songs you heart will appear here" -> s = "Qui appaiono i brani segnati con un cuore";
            // Passcode wording differs by key: "New Passcode" and "Passcode Changed" use "PIN",
            // while "Create Passcode" and "Confirm Passcode" use "codice di accesso", so the
            // Italian term shown depends on which English string is sent.
            case "New Passcode" -> s = "Nuovo PIN";
            case "Passcode Changed" -> s = "PIN cambiato";
            case "Choose a new 4-digit PIN" -> s = "Scegli un nuovo PIN a 4 cifre";
            case "Contacts and messages were kept" -> s = "Contatti e messaggi conservati";
            case "Minecraft account and device preferences" -> s = "Account Minecraft e preferenze dispositivo";
            case "MPhone account" -> s = "Account MPhone";
            case "No matching settings" -> s = "Nessuna impostazione corrispondente";
            // "Lock" returns the noun "Blocco"; related keys give "Blocca" for "Block", "Bloccato"
            // for both "Locked" and "Blocked", and "Sblocca" for "Unblock", so several English
            // words share Italian stems.
            case "Lock" -> s = "Blocco";
            case "Both" -> s = "Entrambi";
            case "Built-in" -> s = "Integrati";
            case "My Photos" -> s = "Le mie foto";
            case "Applied" -> s = "Applicato";
            case "YouTube browser could not start" -> s = "Impossibile avviare il browser YouTube";
            // The three ASCII dots are kept in the Italian here, unlike keys written with the
            // single ellipsis character; each value keeps whichever form its own case holds.
            case "Preparing YouTube..." -> s = "Preparazione YouTube...";
            // MCEF stays as is in all three MCEF entries, and the Italian of the third key names
            // MCEF explicitly where the English says "it".
            case "MCEF is required for YouTube" -> s = "YouTube richiede MCEF";
            case "MCEF is completely optional." -> s = "MCEF è completamente facoltativo.";
            case "All other phone features keep working without it." -> s = "Tutte le altre funzioni del telefono funzionano senza MCEF.";
            case "Market" -> s = "Mercato";
            case "My listings" -> s = "I miei annunci";
            case "↔ Trade" -> s = "↔ Scambio";
            // The category keys return "Veicoli", "Case" and "Oggetti"; the message "Choose Cars,
            // Houses, Items or Others." uses those same Italian words plus "Altro", which is also
            // the value for "Other".
            case "Cars" -> s = "Veicoli";
            case "Houses" -> s = "Case";
            case "Items" -> s = "Oggetti";
            case "Active" -> s = "Attivo";
            case "Sold" -> s = "Venduto";
            case "Expired" -> s = "Scaduto";
            case "Unavailable" -> s = "Non disponibile";
            // "Review" returns "In verifica", a status wording, and not the verb "Controlla" used
            // in "Check request"; only one sense of "Review" can exist since the key is matched
            // alone.
            case "Review" -> s = "In verifica";
            case "Hi, I'm interested in your Marketplace listing: " -> s = "Ciao, mi interessa il tuo annuncio Marketplace: ";
            case "Listing published" -> s = "Annuncio pubblicato";
            case "Listing updated" -> s = "Annuncio aggiornato";
            case "Listing removed" -> s = "Annuncio rimosso";
            case "Purchase successful. Receipt saved." -> s = "Acquisto riuscito. Ricevuta salvata.";
            case "Insufficient Funds" -> s = "Fondi insufficienti";
            case "Listing changed. Review the new details." -> s = "Annuncio modificato. Controlla i nuovi dettagli.";
            case "You cannot buy your own listing." -> s = "Non puoi acquistare il tuo annuncio.";
            case "This listing is no longer available." -> s = "Questo annuncio non è più disponibile.";
            case "Contact the seller to arrange this sale." -> s = "Contatta il venditore per concordare la vendita.";
            case "Payment needs server review. Do not pay again." -> s = "Il pagamento richiede verifica del server. Non pagare di nuovo.";
            case "Could not save. Check Purchases before retrying." -> s = "Salvataggio fallito. Controlla gli acquisti prima di riprovare.";
            case "Enter a title (up to 64 characters)." -> s = "Inserisci un titolo fino a 64 caratteri.";
            case "Description or location is too long." -> s = "Descrizione o posizione troppo lunga.";
            // The message asks for a whole non-negative amount; the Italian says the same, and the
            // figure rules it describes are not checked in this method.
            case "Enter a valid non-negative whole amount." -> s = "Inserisci un importo intero valido non negativo.";
            case "Select an available Bank currency." -> s = "Seleziona una valuta bancaria disponibile.";
            case "Check your category and minimum/maximum price." -> s = "Controlla categoria e prezzo minimo/massimo.";
            case "Choose Cars, Houses, Items or Others." -> s = "Scegli Veicoli, Case, Oggetti o Altro.";
            case "Remove formatting/control characters from the text." -> s = "Rimuovi i caratteri di formattazione e controllo.";
            // The number keeps its value but changes its grouping mark: the English "1,000"
            // becomes "1.000", the Italian thousands separator.
            case "Favorite limit reached (1,000). Remove a saved listing." -> s = "Limite preferiti raggiunto (1.000). Rimuovi un annuncio salvato.";
            case "Photo unavailable or photo limit reached." -> s = "Foto non disponibile o limite foto raggiunto.";
            // The active-listing limit of 50 sits only in the message text; the Italian repeats
            // 50.
            case "Active listing limit reached (50)." -> s = "Limite annunci attivi raggiunto (50).";
            case "Messaging this seller is blocked." -> s = "I messaggi a questo venditore sono bloccati.";
            case "You cannot change this listing." -> s = "Non puoi modificare questo annuncio.";
            case "Please wait a moment and try again." -> s = "Attendi un momento e riprova.";
            case "Bank account unavailable. Open Bank." -> s = "Conto bancario non disponibile. Apri la banca.";
            case "Choose a currency for price filters." -> s = "Scegli una valuta per filtrare i prezzi.";
            case "Request failed. Refresh and try again." -> s = "Richiesta fallita. Aggiorna e riprova.";
            case "Listing title" -> s = "Titolo annuncio";
            case "Describe what you are selling…" -> s = "Descrivi cosa vendi…";
            case "Location (optional)" -> s = "Posizione (facoltativo)";
            case "Photo upload timed out. Select it again." -> s = "Caricamento foto scaduto. Selezionala di nuovo.";
            case "No reply yet. Check the same listing request." -> s = "Nessuna risposta. Controlla la stessa richiesta di annuncio.";
            case "Post a listing" -> s = "Pubblica un annuncio";
            case "Edit listing" -> s = "Modifica annuncio";
            case "Find a buyer on your server" -> s = "Trova un acquirente sul tuo server";
            case "LISTING INFORMATION" -> s = "INFORMAZIONI ANNUNCIO";
            case "↔ ITEM TRADING" -> s = "↔ SCAMBIO OGGETTI";
            case "Describe the items you want. Players send offers; the trade completes when both approve." -> s = "Descrivi gli oggetti desiderati. I giocatori inviano offerte; lo scambio termina quando entrambi approvano.";
            case "No Bank account required." -> s = "Nessun conto bancario richiesto.";
            case "PRICE & CURRENCY" -> s = "PREZZO E VALUTA";
            case "Open Bank" -> s = "Apri banca";
            case "Enter a whole amount" -> s = "Inserisci un importo intero";
            // The Italian keeps the meaning that prices are in the smallest currency unit; no
            // amount is converted here.
            case "Price is in the smallest currency unit." -> s = "Il prezzo usa l’unità monetaria più piccola.";
            case "DESCRIPTION & LOCATION" -> s = "DESCRIZIONE E POSIZIONE";
            // The single ellipsis maps to itself, the same result the default branch would give.
            case "…" -> s = "…";
            case "Choose from Gallery · tap to remove" -> s = "Scegli dalla galleria · tocca per rimuovere";
            case "↔ Item trades available" -> s = "↔ Scambio oggetti disponibile";
            case "Contact the seller to arrange a sale" -> s = "Contatta il venditore per concordare la vendita";
            case "Players can send trade requests on item listings." -> s = "I giocatori possono richiedere scambi negli annunci di oggetti.";
            case "Publish when your listing is ready." -> s = "Pubblica quando l’annuncio è pronto.";
            case "Check request" -> s = "Controlla richiesta";
            case "Publish listing" -> s = "Pubblica annuncio";
            case "Save changes" -> s = "Salva modifiche";
            case "Minimum" -> s = "Minimo";
            case "Maximum" -> s = "Massimo";
            case "Filters" -> s = "Filtri";
            case "Find exactly what you need" -> s = "Trova esattamente ciò che ti serve";
            case "CATEGORY" -> s = "CATEGORIA";
            case "↔ TRADE LISTINGS" -> s = "↔ ANNUNCI DI SCAMBIO";
            case "Item listings use mutual trade offers." -> s = "Gli annunci di oggetti usano offerte di scambio reciproche.";
            case "PRICE RANGE" -> s = "FASCIA DI PREZZO";
            // Here "All" becomes "Tutte", feminine to agree with "Valuta", which the bare "All"
            // case cannot do.
            case "Currency: All" -> s = "Valuta: Tutte";
            case "SORT BY" -> s = "ORDINA PER";
            case "Newest" -> s = "Più recenti";
            case "Oldest" -> s = "Meno recenti";
            case "Lowest price" -> s = "Prezzo più basso";
            case "Highest price" -> s = "Prezzo più alto";
            case "Most viewed" -> s = "Più visualizzati";
            case "Favorites only" -> s = "Solo preferiti";
            case "Apply filters" -> s = "Applica filtri";
            case "Listing details" -> s = "Dettagli annuncio";
            case "A closer look at your next find" -> s = "Scopri il tuo prossimo acquisto";
            case "Loading listing" -> s = "Caricamento annuncio";
            case "If this listing is unavailable, return to the market and try again." -> s = "Se l’annuncio non è disponibile, torna al mercato e riprova.";
            case "SELLER" -> s = "VENDITORE";
            case "Location not provided" -> s = "Posizione non indicata";
            case "DESCRIPTION" -> s = "DESCRIZIONE";
            // Messages that state both players must be online, here and in "Tap Send Trade on an
            // item listing…", keep that condition in Italian.
            case "Send a trade request. Both players must be online." -> s = "Invia una richiesta di scambio. Entrambi devono essere online.";
            case "Edit" -> s = "Modifica";
            case "Pause" -> s = "Sospendi";
            case "Relist" -> s = "Ripubblica";
            case "Payment locked for server review." -> s = "Pagamento bloccato per verifica del server.";
            case "Only you can manage this listing." -> s = "Solo tu puoi gestire questo annuncio.";
            case "♥ Saved" -> s = "♥ Salvato";
            case "Message seller" -> s = "Scrivi al venditore";
            // The Italian button label "Proponi scambio" is the same phrase used inside the
            // Italian for "Tap Send Trade on an item listing.…", so the instruction names the
            // button as it appears.
            case "↔ Send Trade" -> s = "↔ Proponi scambio";
            case "Message the seller to arrange this sale." -> s = "Scrivi al venditore per concordare la vendita.";
            case "Your Marketplace" -> s = "Il tuo Marketplace";
            case "Your listings, purchases and saved finds" -> s = "I tuoi annunci, acquisti e preferiti";
            case "MARKETPLACE ACCOUNT" -> s = "ACCOUNT MARKETPLACE";
            case "Purchases" -> s = "Acquisti";
            case "My trades" -> s = "I miei scambi";
            case "Your first find is waiting" -> s = "La tua prima scoperta ti aspetta";
            case "Your purchases and sales will appear here." -> s = "I tuoi acquisti e vendite appariranno qui.";
            case "Bought from " -> s = "Acquistato da ";
            case "Sold to " -> s = "Venduto a ";
            case "Mark notifications read" -> s = "Segna notifiche come lette";
            case "Search listings…" -> s = "Cerca annunci…";
            case "Your server's market · Buy, sell, explore" -> s = "Il mercato del tuo server · Compra, vendi, esplora";
            case "WALLET" -> s = "PORTAFOGLIO";
            case "Filter" -> s = "Filtra";
            case "Loading listings…" -> s = "Caricamento annunci…";
            case "No listings found" -> s = "Nessun annuncio trovato";
            case "Try a different category or filter. You can post the first listing." -> s = "Prova un’altra categoria o filtro. Puoi pubblicare il primo annuncio.";
            case "+ Post a listing" -> s = "+ Pubblica annuncio";
            case " listings" -> s = " annunci";
            case "NEW" -> s = "NUOVO";
            case "Manage" -> s = "Gestisci";
            case "Trade chat" -> s = "Chat di scambio";
            case "Discuss your trade here." -> s = "Discutete lo scambio qui.";
            case "Waiting…" -> s = "In attesa…";
            case "Trade request sent." -> s = "Richiesta di scambio inviata.";
            case "Trade opened. Add your items." -> s = "Scambio aperto. Aggiungi i tuoi oggetti.";
            case "Offer changed. Approvals reset." -> s = "Offerta modificata. Approvazioni azzerate.";
            case "Approved. Waiting for the other player." -> s = "Approvato. In attesa dell’altro giocatore.";
            case "Trade complete. Items are delivered automatically." -> s = "Scambio completato. Gli oggetti vengono consegnati automaticamente.";
            case "Trade cancelled. Items return to your inventory automatically." -> s = "Scambio annullato. Gli oggetti tornano automaticamente nell’inventario.";
            case "You cannot trade the phone you are using." -> s = "Non puoi scambiare il telefono che stai usando.";
            case "Item delivered to your inventory." -> s = "Oggetto consegnato nell’inventario.";
            case "Inventory full. Your item remains safely stored." -> s = "Inventario pieno. L’oggetto resta custodito al sicuro.";
            case "Offer or inventory changed. Refresh and select again." -> s = "Offerta o inventario modificati. Aggiorna e seleziona di nuovo.";
            case "One player already has an open trade." -> s = "Un giocatore ha già uno scambio aperto.";
            case "The other player must be online and have a phone." -> s = "L’altro giocatore deve essere online e avere un telefono.";
            case "Trading is available for item listings only." -> s = "Gli scambi sono disponibili solo per annunci di oggetti.";
            // The limit of 8 stacks lives only in this sentence; the Italian repeats 8.
            case "You can offer up to 8 item stacks." -> s = "Puoi offrire fino a 8 pile di oggetti.";
            case "Make inventory space for your waiting items." -> s = "Libera spazio nell’inventario per gli oggetti in attesa.";
            case "This item's data is too large to trade." -> s = "I dati dell’oggetto sono troppo grandi per lo scambio.";
            case "The item's mod is unavailable. Custody is retained." -> s = "Il mod dell’oggetto non è disponibile. L’oggetto resta custodito.";
            case "Trade storage needs verification. Custody journal retained; contact an admin." -> s = "L’archivio scambi richiede verifica. Registro conservato; contatta un amministratore.";
            case "Trade ended. Returns arrive in your inventory automatically." -> s = "Scambio terminato. I resi arrivano automaticamente nell’inventario.";
            case "Direct Sell was removed. Send a trade request." -> s = "La vendita diretta è stata rimossa. Invia una richiesta di scambio.";
            case "Trade request failed. Refresh." -> s = "Richiesta di scambio fallita. Aggiorna.";
            case "Message reply delayed. Check the conversation." -> s = "Risposta al messaggio in ritardo. Controlla la conversazione.";
            case "Reply delayed. Refresh and check the current trade." -> s = "Risposta in ritardo. Aggiorna e controlla lo scambio attuale.";
            case "Trade" -> s = "Scambio";
            case "Marketplace · secure item trading" -> s = "Marketplace · scambio sicuro di oggetti";
            // "Auto delivery" and "Automatic delivery" both return "Consegna automatica", and
            // "AUTOMATIC DELIVERY" has its own upper-case case.
            case "Auto delivery" -> s = "Consegna automatica";
            case "Your offer" -> s = "La tua offerta";
            case " · offer" -> s = " · offerta";
            case "SELECT FROM YOUR INVENTORY" -> s = "SCEGLI DALL’INVENTARIO";
            case "Tap your own offer to return an item." -> s = "Tocca la tua offerta per riprendere un oggetto.";
            case "Changing an offer resets both approvals." -> s = "Modificare l’offerta azzera entrambe le approvazioni.";
            case "Working…" -> s = "Elaborazione…";
            case "Withdraw approval" -> s = "Ritira approvazione";
            case "Approve" -> s = "Approva";
            case "Cancel trade" -> s = "Annulla scambio";
            case "✓ Ready" -> s = "✓ Pronto";
            case "Waiting" -> s = "In attesa";
            case "This player wants to trade items with you." -> s = "Questo giocatore vuole scambiare oggetti con te.";
            case "Request sent. Waiting for the player to accept." -> s = "Richiesta inviata. In attesa che il giocatore accetti.";
            case "Accept trade" -> s = "Accetta scambio";
            case "Cancel request" -> s = "Annulla richiesta";
            case "Trade completed" -> s = "Scambio completato";
            case "Start a new trade" -> s = "Inizia un nuovo scambio";
            case "Tap Send Trade on an item listing. Both players must be online." -> s = "Tocca Proponi scambio in un annuncio di oggetti. Entrambi devono essere online.";
            case "Automatic delivery" -> s = "Consegna automatica";
            case "Items go straight to your inventory. Make room if it is full; offline returns arrive on login." -> s = "Gli oggetti arrivano nell’inventario. Libera spazio se è pieno; i resi offline arrivano all’accesso.";
            case "No items waiting" -> s = "Nessun oggetto in attesa";
            case "Auto" -> s = "Automatico";
            case "ADD TO OFFER" -> s = "AGGIUNGI ALL’OFFERTA";
            case "Select all" -> s = "Seleziona tutto";
            case "Add item" -> s = "Aggiungi oggetto";
            case "Added items remain in server custody until the trade ends." -> s = "Gli oggetti aggiunti restano custoditi dal server fino alla fine dello scambio.";
            case "Are you sure?" -> s = "Sei sicuro?";
            case "YOU GIVE" -> s = "TU DAI";
            case "No items" -> s = "Nessun oggetto";
            case "YOU RECEIVE" -> s = "TU RICEVI";
            case "Offer changed. Go back and review it." -> s = "Offerta modificata. Torna indietro e controlla.";
            case "You will give these items without receiving anything." -> s = "Darai questi oggetti senza ricevere nulla.";
            case "The trade completes when both players approve." -> s = "Lo scambio termina quando entrambi i giocatori approvano.";
            case "Yes, approve" -> s = "Sì, approva";
            case "Go back" -> s = "Torna indietro";
            // The ASCII three-dot key is converted to the Italian with the single ellipsis
            // character, the same value as the "Saving…" case, so both spellings give identical
            // output.
            case "Saving..." -> s = "Salvataggio…";
            case "ACTIVE" -> s = "ATTIVO";
            case "SOLD" -> s = "VENDUTO";
            case "PURCHASES" -> s = "ACQUISTI";
            case "AUTOMATIC DELIVERY" -> s = "CONSEGNA AUTOMATICA";
            // The Italian here matches what network returns for the Turkish "Minecraft oyuncusu •
            // X kullanıcısı", so the same label looks the same whichever method produced it.
            case "Minecraft player • X user" -> s = "Giocatore Minecraft • utente X";
            case "Start a conversation" -> s = "Inizia una conversazione";
            case "Photo" -> s = "Foto";
            case "Location" -> s = "Posizione";
            case "Lumi post" -> s = "Post Lumi";
            case "Lumi user" -> s = "Utente Lumi";
            case "X Profile" -> s = "Profilo X";
            case "Profile" -> s = "Profilo";
            case "Player" -> s = "Giocatore";
            case "Edit profile" -> s = "Modifica profilo";
            case "Following" -> s = "Seguiti";
            case "Requested" -> s = "Richiesta inviata";
            case "Follow" -> s = "Segui";
            // The single-space spelling of the Joined label; see the two-space case earlier, which
            // returns the same Italian.
            case "▣ Joined " -> s = "▣ Iscritto/a ";
            // An empty or null en arrives here and gets "" back; this case and the default would
            // give the same result.
            case "" -> s = "";
            // "Followers" becomes the invariable loanword "Follower"; the lower-case and space-led
            // variants are separate keys that return "follower" and " Follower".
            case "Followers" -> s = "Follower";
            case "No posts yet" -> s = "Ancora nessun post";
            case "No content in this tab yet" -> s = "Ancora nessun contenuto in questa scheda";
            case "Delete" -> s = "Elimina";
            case "Delete post?" -> s = "Eliminare il post?";
            case "This action cannot be undone." -> s = "Questa azione non può essere annullata.";
            case "Cancel" -> s = "Annulla";
            case "Write. Share. Connect." -> s = "Scrivi. Condividi. Connettiti.";
            case "▣  Photo" -> s = "▣  Foto";
            case "▣  Photo added" -> s = "▣  Foto aggiunta";
            case "What is happening?" -> s = "Cosa sta succedendo?";
            case "Explore" -> s = "Esplora";
            case "Search players by nickname" -> s = "Cerca giocatori per nickname";
            case "Incoming " -> s = "In arrivo ";
            // "Sent " with a trailing space becomes the feminine plural "Inviate ", while plain
            // "Sent" returns the masculine "Inviato"; the trailing space alone decides which one
            // is returned.
            case "Sent " -> s = "Inviate ";
            case "Accept" -> s = "Accetta";
            case "Decline" -> s = "Rifiuta";
            case "Pending: " -> s = "In attesa: ";
            case "No follow requests" -> s = "Nessuna richiesta di follow";
            case "Pending" -> s = "In attesa";
            case "Notifications" -> s = "Notifiche";
            case " wants to follow you" -> s = " vuole seguirti";
            case "Show more" -> s = "Mostra altro";
            case "◆ Saved" -> s = "◆ Salvato";
            case "◇ Save" -> s = "◇ Salva";
            case "Photo not found" -> s = "Foto non trovata";
            case "Add a photo to the post" -> s = "Aggiungi una foto al post";
            case "Choose from gallery or take a photo now" -> s = "Scegli dalla galleria o scatta una foto ora";
            case "No photos in gallery" -> s = "Nessuna foto nella galleria";
            case "◉  Open camera" -> s = "◉  Apri fotocamera";
            case "▣  Add selected" -> s = "▣  Aggiungi selezionata";
            case "now" -> s = "ora";
            case "TARGET  " -> s = "OBIETTIVO  ";
            case " blocks" -> s = " blocchi";
            case "CURRENT POSITION" -> s = "POSIZIONE ATTUALE";
            case "Replies" -> s = "Risposte";
            case "○ Reply" -> s = "○ Rispondi";
            case "Send your reply" -> s = "Invia la tua risposta";
            case "Reply" -> s = "Rispondi";
            // Two capitalisations of the BlockPost profile label exist as separate keys, since
            // matching is case-sensitive, and both return "Profilo BlockPost".
            case "BlockPost Profile" -> s = "Profilo BlockPost";
            case "BlockPost profile" -> s = "Profilo BlockPost";
            case "Change avatar and cover photo" -> s = "Cambia avatar e foto di copertina";
            case "Bio" -> s = "Bio";
            case "Tell people about yourself..." -> s = "Racconta qualcosa di te...";
            case "Save" -> s = "Salva";
            case "Choose one of the gallery buttons above" -> s = "Scegli uno dei pulsanti della galleria qui sopra";
            case "Click a photo" -> s = "Fai clic su una foto";
            case "No photos found in gallery" -> s = "Nessuna foto trovata nella galleria";
            case "Select" -> s = "Seleziona";
            case "Messages" -> s = "Messaggi";
            case "Contacts" -> s = "Contatti";
            case "Journal" -> s = "Diario";
            case "Calculator" -> s = "Calcolatrice";
            case "Tasks" -> s = "Attività";
            case "Notes" -> s = "Note";
            case "Music" -> s = "Musica";
            case "Calendar" -> s = "Calendario";
            case "Clock" -> s = "Orologio";
            case "Camera" -> s = "Fotocamera";
            case "Gallery" -> s = "Galleria";
            case "Evidence" -> s = "Prove";
            case "Store" -> s = "Negozio";
            case "Bank" -> s = "Banca";
            case "Codex" -> s = "Codice";
            case "Forums" -> s = "Forum";
            case "News" -> s = "Notizie";
            case "Settings" -> s = "Impostazioni";
            case "Phone" -> s = "Telefono";
            case "Social" -> s = "Social";
            case "Chat" -> s = "Chat";
            case "GPS Location - " -> s = "Posizione GPS - ";
            case "World" -> s = "Mondo";
            case "All Apps" -> s = "Tutte le app";
            case "Classic" -> s = "Classico";
            // "Off" returns "Disattivato" while "On" and "Enabled" both return "Attivo"; "Disabled
            // • Create PIN" has its own key giving "Disattivato • Crea PIN".
            case "Off" -> s = "Disattivato";
            case "min" -> s = "min";
            case "MPhone Video" -> s = "Video MPhone";
            case "MPhone Audio" -> s = "Audio MPhone";
            case "Unknown" -> s = "Sconosciuto";
            case "Incoming video call" -> s = "Videochiamata in arrivo";
            case "Incoming call" -> s = "Chiamata in arrivo";
            case " seconds" -> s = " secondi";
            case "Voice call" -> s = "Chiamata vocale";
            case "Video call" -> s = "Videochiamata";
            case "Camera off" -> s = "Fotocamera disattivata";
            case "X  Full screen" -> s = "X  Schermo intero";
            case "Recents" -> s = "Recenti";
            case "Keypad" -> s = "Tastierino";
            case "Voice" -> s = "Voce";
            case "No recent calls" -> s = "Nessuna chiamata recente";
            case "Add contacts from Messages" -> s = "Aggiungi contatti da Messaggi";
            // Call-list status suffixes come with one leading space here and two in the "  ·
            // Online" and "  · Offline" cases; each spacing is kept in its value.
            case " · Online" -> s = " · Online";
            case " · Offline" -> s = " · Offline";
            // The 4-digit rule is text only; nothing here counts digits.
            case "4-digit number" -> s = "Numero a 4 cifre";
            case "Not in contacts" -> s = "Non nei contatti";
            case "Add this player first" -> s = "Aggiungi prima questo giocatore";
            case "This player is blocked" -> s = "Questo giocatore è bloccato";
            case "Simple Voice Chat unavailable" -> s = "Simple Voice Chat non disponibile";
            // Call outcome words use feminine endings ("Persa", "Rifiutata", "Annullata",
            // "Interrotta", "Completata"), so they read as agreeing with a feminine noun such as
            // "chiamata" wherever these keys are shown.
            case "Missed" -> s = "Persa";
            case "Declined" -> s = "Rifiutata";
            case "No answer" -> s = "Nessuna risposta";
            case "Busy" -> s = "Occupato";
            case "Offline" -> s = "Offline";
            case "Cancelled" -> s = "Annullata";
            case "Interrupted" -> s = "Interrotta";
            case "Completed" -> s = "Completata";
            case "MPhone Security" -> s = "Sicurezza MPhone";
            case "Create Passcode" -> s = "Crea codice di accesso";
            case "Confirm Passcode" -> s = "Conferma codice di accesso";
            case "Passcode Saved" -> s = "Codice di accesso salvato";
            case "Choose a 4-digit PIN" -> s = "Scegli un PIN di 4 cifre";
            case "Enter the same PIN again" -> s = "Inserisci di nuovo lo stesso PIN";
            case "Your MPhone is protected" -> s = "Il tuo MPhone è protetto";
            case "PINs did not match" -> s = "I PIN non corrispondono";
            case "Could not save PIN" -> s = "Impossibile salvare il PIN";
            case "Contact" -> s = "Contatto";
            case "Message" -> s = "Messaggio";
            case "Video" -> s = "Video";
            case "Remove from contacts" -> s = "Rimuovi dai contatti";
            case "Block player" -> s = "Blocca giocatore";
            case "Blocking removes the contact and stops calls/messages" -> s = "Il blocco rimuove il contatto e impedisce chiamate e messaggi";
            case "Photos" -> s = "Foto";
            case "Saved to Photos" -> s = "Salvato in Foto";
            case "No new notifications" -> s = "Nessuna nuova notifica";
            case "You're all caught up" -> s = "Non hai altre novità";
            // " more" returns " altro" with its leading space, so a count before it, as in "3" + "
            // altro", stays separated.
            case " more" -> s = " altro";
            case "Front camera" -> s = "Fotocamera frontale";
            case "Back camera" -> s = "Fotocamera posteriore";
            case "Front" -> s = "Frontale";
            case "Minimize" -> s = "Riduci";
            case "Minimize video" -> s = "Riduci video";
            case "Call ended" -> s = "Chiamata terminata";
            case "Video calling…" -> s = "Videochiamata in corso…";
            case "Calling…" -> s = "Chiamata in corso…";
            case "Incoming voice call" -> s = "Chiamata vocale in arrivo";
            case "Lumi DM" -> s = "DM Lumi";
            case "Start a private Lumi chat" -> s = "Inizia una chat privata su Lumi";
            case "Lumi Post" -> s = "Post Lumi";
            case "Shared post could not be opened" -> s = "Impossibile aprire il post condiviso";
            case "Photo post" -> s = "Post con foto";
            case "Open post ›" -> s = "Apri post ›";
            // Check marks in the key are kept in the value: "Read ✓✓" gives "Letto ✓✓" and "Sent
            // ✓" gives "Inviato ✓".
            case "Read ✓✓" -> s = "Letto ✓✓";
            case "Sent ✓" -> s = "Inviato ✓";
            case " is typing…" -> s = " sta scrivendo…";
            // Some values use the straight apostrophe, as here, and others the typographic one;
            // the apostrophe style appears only in values, so it does not affect matching.
            case "Follow first to send a message" -> s = "Segui prima l'utente per inviare un messaggio";
            case "Reply: " -> s = "Risposta: ";
            case "Message…" -> s = "Messaggio…";
            case "Send Photo" -> s = "Invia foto";
            case "Send selected photo" -> s = "Invia la foto selezionata";
            case "Account" -> s = "Account";
            case "Transfer" -> s = "Trasferimento";
            case "Connecting account" -> s = "Connessione dell'account";
            case "Not installed on the server" -> s = "Non installato sul server";
            case "Account unavailable" -> s = "Account non disponibile";
            case "Refresh" -> s = "Aggiorna";
            case "Connected" -> s = "Connesso";
            case "Available balance" -> s = "Saldo disponibile";
            case "Currency" -> s = "Valuta";
            case "Send money" -> s = "Invia denaro";
            case "Balances" -> s = "Saldi";
            case "currencies" -> s = "valute";
            case "Recipient" -> s = "Destinatario";
            case "Select contact" -> s = "Seleziona contatto";
            case "Online" -> s = "Online";
            // "Denomination" returns "Taglio", the Italian word for a currency note's value, in
            // the same transfer group as "Unit" and "Amount".
            case "Denomination" -> s = "Taglio";
            case "Unit" -> s = "Unità";
            case "Amount" -> s = "Importo";
            case "Available" -> s = "Disponibile";
            // "Amount too large" and "Amount is too large" are two keys with two Italian values
            // ("Importo troppo elevato" and "L'importo è troppo elevato"); which one is shown
            // depends on the exact English sent.
            case "Amount too large" -> s = "Importo troppo elevato";
            case "Insufficient" -> s = "Insufficiente";
            case "To send" -> s = "Da inviare";
            case "Processing" -> s = "Elaborazione";
            case "Continue" -> s = "Continua";
            case "Select recipient" -> s = "Seleziona destinatario";
            case "Search contacts" -> s = "Cerca contatti";
            case "No contacts yet" -> s = "Ancora nessun contatto";
            case "No matching contacts" -> s = "Nessun contatto corrispondente";
            case "contacts" -> s = "contatti";
            case "Confirm transfer" -> s = "Conferma trasferimento";
            case "Send" -> s = "Invia";
            case "Recipient not found" -> s = "Destinatario non trovato";
            case "Recipient is not a contact" -> s = "Il destinatario non è nei contatti";
            case "You cannot transfer to yourself" -> s = "Non puoi effettuare un trasferimento a te stesso";
            case "Invalid amount" -> s = "Importo non valido";
            case "Amount is too large" -> s = "L'importo è troppo elevato";
            case "Insufficient balance" -> s = "Saldo insufficiente";
            case "Bank account unavailable" -> s = "Conto bancario non disponibile";
            case "Lightman's Currency is unavailable" -> s = "Lightman's Currency non è disponibile";
            // Transfer result messages map one to one; none depends on the state of a transfer,
            // since the method sees only the string.
            case "Wait before trying again" -> s = "Attendi prima di riprovare";
            case "This transfer was already processed" -> s = "Questo trasferimento è già stato elaborato";
            case "Verifying transfer result" -> s = "Verifica del risultato del trasferimento";
            case "Check balance before resending" -> s = "Controlla il saldo prima di reinviare";
            case "The server did not respond" -> s = "Il server non ha risposto";
            case "Transfer could not be completed" -> s = "Impossibile completare il trasferimento";
            case "Transfer complete" -> s = "Trasferimento completato";
            case "Money received" -> s = "Denaro ricevuto";
            case "No followers yet" -> s = "Ancora nessun follower";
            case "Not following anyone yet" -> s = "Non segui ancora nessuno";
            // " of " keeps a space on both sides in the Italian " di ", so "2" + " di " + "5"
            // would read "2 di 5".
            case " of " -> s = " di ";
            case "Photo unavailable" -> s = "Foto non disponibile";
            case "Tap photo or back to close" -> s = "Tocca la foto o Indietro per chiudere";
            case "Post unavailable" -> s = "Post non disponibile";
            case "No comments yet" -> s = "Ancora nessun commento";
            case "Add a comment…" -> s = "Aggiungi un commento…";
            case "Share in Lumi DM" -> s = "Condividi nei DM di Lumi";
            case "Sent" -> s = "Inviato";
            case "Follow someone first to share posts" -> s = "Segui prima qualcuno per condividere i post";
            case "Close" -> s = "Chiudi";
            case "It will also be permanently removed from your profile." -> s = "Verrà rimosso definitivamente anche dal tuo profilo.";
            case "Note" -> s = "Nota";
            case "‹ Notes" -> s = "‹ Note";
            case "New Note" -> s = "Nuova nota";
            case "Edit Note" -> s = "Modifica nota";
            case "Title" -> s = "Titolo";
            case "Delete Note" -> s = "Elimina nota";
            case "Write something…" -> s = "Scrivi qualcosa…";
            case "MINDER MATCH" -> s = "MATCH MINDER";
            // "IT'S A MATCH" and "IT'S A MATCH!" are separate keys; each keeps or omits the
            // exclamation mark in Italian.
            case "IT'S A MATCH" -> s = "È UN MATCH";
            case "You and " -> s = "Tu e ";
            case " liked each other." -> s = " vi piacete a vicenda.";
            case "Send the first message and start chatting." -> s = "Invia il primo messaggio e inizia a chattare.";
            case "This match is no longer active" -> s = "Questo match non è più attivo";
            case "Write a message…" -> s = "Scrivi un messaggio…";
            case "Unblock" -> s = "Sblocca";
            case "Block" -> s = "Blocca";
            case "Back to matches" -> s = "Torna ai match";
            case "Delete message" -> s = "Elimina messaggio";
            case "Lumi Profile" -> s = "Profilo Lumi";
            case "Blocked" -> s = "Bloccato";
            case "Posts" -> s = "Post";
            // Month and day labels end in a space so a number appended after "Mese Minecraft " or
            // "Giorno Minecraft " reads as, for instance, "Giorno Minecraft 7".
            case "Minecraft Month " -> s = "Mese Minecraft ";
            case "Selected" -> s = "Selezionato";
            case "Minecraft Day " -> s = "Giorno Minecraft ";
            case "Today: Day " -> s = "Oggi: Giorno ";
            // "Best " returns "Record ", while "Best: " returns "Migliore: "; the colon alone
            // picks which Italian word is used.
            case "Score " -> s = "Punteggio ";
            case "Best " -> s = "Record ";
            case "Restart" -> s = "Ricomincia";
            case "Jump" -> s = "Salta";
            case "Start" -> s = "Avvia";
            case "Press SPACE or tap the screen" -> s = "Premi SPAZIO o tocca lo schermo";
            case "The Creeper caught you!" -> s = "Il Creeper ti ha preso!";
            case "Run from the Creepers" -> s = "Scappa dai Creeper";
            case "Time your jumps carefully" -> s = "Calcola bene il momento dei salti";
            case "Game Over" -> s = "Game Over";
            case "Paused" -> s = "In pausa";
            case "Tap the center to restart" -> s = "Tocca il centro per ricominciare";
            case "Tap the center to continue" -> s = "Tocca il centro per continuare";
            case "+ Add" -> s = "+ Aggiungi";
            case "Chats" -> s = "Chat";
            // "Requests  " with two trailing spaces and "Requests" without are separate keys, and
            // the two spaces are copied into "Richieste  ".
            case "Requests  " -> s = "Richieste  ";
            case "Requests" -> s = "Richieste";
            case "No conversations yet" -> s = "Ancora nessuna conversazione";
            case "Open Requests to add a player" -> s = "Apri Richieste per aggiungere un giocatore";
            case "Add by Minecraft nick or 4-digit number" -> s = "Aggiungi tramite nickname Minecraft o numero a 4 cifre";
            case "Nickname or 4 digits" -> s = "Nickname o 4 cifre";
            // The upper-case section titles keep their two trailing spaces, as with "INCOMING  "
            // to "IN ARRIVO  " and "SENT  " to "INVIATE  ".
            case "INCOMING  " -> s = "IN ARRIVO  ";
            case "SENT  " -> s = "INVIATE  ";
            // Only an exact "Ana Ekran" in tr gives "Schermata Home"; any other tr, including null
            // turned into "", gives "Home". Example: text("Ana Ekran", "Home") returns "Schermata
            // Home", text("", "Home") returns "Home".
            case "Home" -> s = "Ana Ekran".equals(safeTr) ? "Schermata Home" : "Home";
            case "Search" -> s = "Cerca";
            case "Activity" -> s = "Attività";
            case "Your feed is quiet" -> s = "Il tuo feed è vuoto";
            case "Follow players or share your first photo" -> s = "Segui giocatori o condividi la tua prima foto";
            case "Your story" -> s = "La tua storia";
            // " likes" returns " Mi piace", which has the same form for one or many, so appending
            // after a count needs no plural change.
            case " likes" -> s = " Mi piace";
            // "View all " and " comments" are separate fragments; if joined around a count the
            // Italian reads "Visualizza tutti i " + "12" + " commenti", giving "Visualizza tutti i
            // 12 commenti".
            case "View all " -> s = "Visualizza tutti i ";
            case " comments" -> s = " commenti";
            case "No incoming follow requests" -> s = "Nessuna richiesta di follow in arrivo";
            case "wants to follow you" -> s = "vuole seguirti";
            case "Follow back" -> s = "Segui anche tu";
            case "No sent follow requests" -> s = "Nessuna richiesta di follow inviata";
            case "Follow request pending" -> s = "Richiesta di follow in attesa";
            case "Tap to cancel" -> s = "Tocca per annullare";
            case "Player not found" -> s = "Giocatore non trovato";
            case "No conversations" -> s = "Nessuna conversazione";
            case "Follow each other to start a chat" -> s = "Seguitevi a vicenda per iniziare una chat";
            case "posts" -> s = "post";
            case "followers" -> s = "follower";
            case "following" -> s = "seguiti";
            case "No saved posts" -> s = "Nessun post salvato";
            case "tap left / right" -> s = "tocca a sinistra / destra";
            case "No views yet" -> s = "Ancora nessuna visualizzazione";
            case "Seen by " -> s = "Visualizzato da ";
            case "Tap to close" -> s = "Tocca per chiudere";
            case "New Story" -> s = "Nuova storia";
            case "New Lumi Post" -> s = "Nuovo post Lumi";
            case "Choose from gallery" -> s = "Scegli dalla galleria";
            case "◉  Camera" -> s = "◉  Fotocamera";
            case "Write a caption…" -> s = "Scrivi una didascalia…";
            case "Share Story" -> s = "Condividi storia";
            case "Share Post" -> s = "Condividi post";
            case "Edit Profile" -> s = "Modifica profilo";
            case "Choose a new photo below" -> s = "Scegli una nuova foto qui sotto";
            // Single-letter time units map as "m" to "min", "h" to "h", "d" to "g"; the space-led
            // forms " d", " hr" and " min" have their own cases further down.
            case "m" -> s = "min";
            case "h" -> s = "h";
            case "d" -> s = "g";
            case "MPhone preferences" -> s = "Preferenze MPhone";
            case "Enabled • Change PIN" -> s = "Attivo • Cambia PIN";
            case "Disabled • Create PIN" -> s = "Disattivato • Crea PIN";
            case "Enabled" -> s = "Attivo";
            case "Not set" -> s = "Non impostato";
            case "Confirm" -> s = "Conferma";
            case "Reset" -> s = "Ripristina";
            case " posts" -> s = " post";
            case "Your profile" -> s = "Il tuo profilo";
            case "Minecraft player · X profile" -> s = "Giocatore Minecraft · profilo X";
            case "Replying to @" -> s = "In risposta a @";
            case "No replies yet" -> s = "Ancora nessuna risposta";
            case "No media yet" -> s = "Ancora nessun contenuto multimediale";
            case "No liked posts yet" -> s = "Ancora nessun post con Mi piace";
            case "Minecraft World" -> s = "Mondo Minecraft";
            case "Edit Home Screen" -> s = "Modifica schermata Home";
            case "Done" -> s = "Fine";
            case "Add App" -> s = "Aggiungi app";
            case "Choose one of the removed apps" -> s = "Scegli una delle app rimosse";
            case "No removed apps" -> s = "Nessuna app rimossa";
            case "Control Center" -> s = "Centro di Controllo";
            // "Focus" returns "Full immersion", an Italian phrase rather than a word-for-word
            // rendering.
            case "Focus" -> s = "Full immersion";
            case "On" -> s = "Attivo";
            case "Do Not Disturb" -> s = "Non disturbare";
            case "Calling" -> s = "Chiamata";
            case "Incoming" -> s = "In arrivo";
            case " unread" -> s = " non letti";
            case "Tap to open" -> s = "Tocca per aprire";
            case "Notification Center" -> s = "Centro notifiche";
            case "No unread activity" -> s = "Nessuna attività non letta";
            // " unread activity" returns the singular " attività non letta", while " unread"
            // returns the plural " non letti".
            case " unread activity" -> s = " attività non letta";
            case "Swipe up to close" -> s = "Scorri verso l'alto per chiudere";
            case "Brightness" -> s = "Luminosità";
            case "Tap" -> s = "Tocca";
            case "New activity" -> s = "Nuova attività";
            case "Moves " -> s = "Mosse ";
            case "Pairs " -> s = "Coppie ";
            case "You found every pair!" -> s = "Hai trovato tutte le coppie!";
            case "Match the same gems" -> s = "Abbina le gemme uguali";
            case "New Game" -> s = "Nuova partita";
            case "Conversation" -> s = "Conversazione";
            case "No messages yet" -> s = "Ancora nessun messaggio";
            case "Say hello to " -> s = "Saluta ";
            case "Shared Location" -> s = "Posizione condivisa";
            case "Tap to open Maps" -> s = "Tocca per aprire Mappe";
            case "Seen" -> s = "Visualizzato";
            case "Choose Photo" -> s = "Scegli foto";
            case "WORLD CLOCK" -> s = "OROLOGIO MONDIALE";
            case "STOPWATCH" -> s = "CRONOMETRO";
            case "TIMER" -> s = "TIMER";
            case "Time's Up" -> s = "Tempo scaduto";
            // The minute presets map to themselves; they are listed so each has an explicit entry,
            // though the default would return the same text.
            case "1 min" -> s = "1 min";
            case "5 min" -> s = "5 min";
            case "10 min" -> s = "10 min";
            case "Weather" -> s = "Meteo";
            case "Rain" -> s = "Pioggia";
            // "Yes" gives "Sì" and "No" gives "No"; the second matches what the default would
            // return.
            case "Yes" -> s = "Sì";
            case "No" -> s = "No";
            case "Thunder" -> s = "Temporale";
            case "World forecast" -> s = "Previsioni del mondo";
            case "Weather follows the Minecraft world only." -> s = "Il meteo segue solo il mondo di Minecraft.";
            case "World loading" -> s = "Caricamento del mondo";
            case "Storm in progress" -> s = "Temporale in corso";
            case "Rain in progress" -> s = "Pioggia in corso";
            case "Clear skies" -> s = "Cielo sereno";
            case "Maps" -> s = "Mappe";
            // The coordinate prompt names the two accepted forms in text only; no coordinate
            // parsing happens here.
            case "Enter X, Z or X, Y, Z" -> s = "Inserisci X, Z oppure X, Y, Z";
            case "WAYPOINT" -> s = "PUNTO DI RIFERIMENTO";
            case "SELECTED LOCATION" -> s = "POSIZIONE SELEZIONATA";
            case "Remove" -> s = "Rimuovi";
            case "Set pin" -> s = "Imposta punto";
            case "North up" -> s = "Nord in alto";
            case "High contrast" -> s = "Contrasto elevato";
            case "Terrain view" -> s = "Vista terreno";
            case "Zoom in" -> s = "Ingrandisci";
            case "Zoom out" -> s = "Riduci zoom";
            case "My location" -> s = "La mia posizione";
            case "Start navigation" -> s = "Avvia navigazione";
            case "Copy coordinates" -> s = "Copia coordinate";
            case "Map aligned north" -> s = "Mappa orientata a nord";
            case "Invalid coordinates" -> s = "Coordinate non valide";
            case "Coordinate selected" -> s = "Coordinate selezionate";
            case "Waypoint removed" -> s = "Punto di riferimento rimosso";
            case "Waypoint added" -> s = "Punto di riferimento aggiunto";
            case "Current position" -> s = "Posizione attuale";
            case "Location copied" -> s = "Posizione copiata";
            case "Closest view" -> s = "Vista più ravvicinata";
            case "Widest view" -> s = "Vista più ampia";
            case "Zoom" -> s = "Zoom";
            case "blocks" -> s = "blocchi";
            case "Map data unavailable" -> s = "Dati della mappa non disponibili";
            case " photos" -> s = " foto";
            case "No Photos Yet" -> s = "Ancora nessuna foto";
            case "Open Camera" -> s = "Apri fotocamera";
            case "You" -> s = "Tu";
            case "My number  #" -> s = "Il mio numero  #";
            case "Blocked " -> s = "Bloccati ";
            case "Search blocked" -> s = "Cerca tra i bloccati";
            case "No blocked players" -> s = "Nessun giocatore bloccato";
            case "  · Online" -> s = "  · Online";
            case "  · Offline" -> s = "  · Offline";
            case "Read all" -> s = "Segna tutto come letto";
            case "RECENT ACTIVITY" -> s = "ATTIVITÀ RECENTE";
            case "New activity will appear here" -> s = "Le nuove attività appariranno qui";
            case "Download new games to your phone" -> s = "Scarica nuovi giochi sul telefono";
            case "Open" -> s = "Apri";
            case "Loading" -> s = "Caricamento";
            case "Install" -> s = "Installa";
            case "On Home Screen" -> s = "Nella schermata Home";
            case "Classic snake, Minecraft style" -> s = "Snake classico in stile Minecraft";
            case "Jump and dodge the obstacles" -> s = "Salta e schiva gli ostacoli";
            case "Find the matching gems" -> s = "Trova le gemme corrispondenti";
            case "Arcade • Arrow controls" -> s = "Arcade • Comandi con frecce";
            case "Runner • One tap" -> s = "Runner • Un tocco";
            case "Puzzle • Memory" -> s = "Puzzle • Memoria";
            case "Installed to Home Screen" -> s = "Installato nella schermata Home";
            case "Unlocked" -> s = "Sbloccato";
            case "Enter your PIN" -> s = "Inserisci il PIN";
            case "Opening MPhone..." -> s = "Apertura di MPhone...";
            case "Unlock MPhone" -> s = "Sblocca MPhone";
            case "PIN accepted" -> s = "PIN accettato";
            case "Incorrect PIN" -> s = "PIN errato";
            case "MPhone Setup" -> s = "Configurazione MPhone";
            case "Default" -> s = "Predefinito";
            case "Create a Passcode" -> s = "Crea un codice di accesso";
            // This sentence is split into two keys, and the following case holds the second half;
            // each half is translated alone, so the two Italian halves join into one sentence only
            // if shown in that order.
            case "A passcode helps protect the information" -> s = "Un codice di accesso aiuta a proteggere le informazioni";
            case "stored on your phone. You can skip this step." -> s = "memorizzate sul telefono. Puoi saltare questo passaggio.";
            case "Passcode Options" -> s = "Opzioni codice di accesso";
            case "Change Passcode" -> s = "Cambia codice di accesso";
            case "Create 4-Digit Passcode" -> s = "Crea codice di accesso a 4 cifre";
            case "Keep Current Passcode" -> s = "Mantieni il codice di accesso attuale";
            case "Continue Without a Passcode" -> s = "Continua senza codice di accesso";
            case "Could not remove the passcode" -> s = "Impossibile rimuovere il codice di accesso";
            case "Preparing phone number" -> s = "Preparazione del numero di telefono";
            // Another two-key sentence: "This identity appears in your calls" and "and messages."
            // return halves that combine into "Questa identità appare nelle tue chiamate e nei
            // messaggi.".
            case "This identity appears in your calls" -> s = "Questa identità appare nelle tue chiamate";
            case "and messages." -> s = "e nei messaggi.";
            case "Appearance" -> s = "Aspetto";
            case "Choose how apps are arranged" -> s = "Scegli come disporre le app";
            case "on your Home screen." -> s = "nella schermata Home.";
            case "Quick Guide" -> s = "Guida rapida";
            case "Move around MPhone with ease." -> s = "Muoviti facilmente in MPhone.";
            // The quick-guide lines are fragments of longer sentences; for instance "Tap the
            // bottom-center bar to" and "return Home." give "Tocca la barra centrale in basso per"
            // and "tornare alla Home.", which read as one sentence when placed in order.
            case "Return to the previous screen" -> s = "Torna alla schermata precedente";
            case "while you are inside an app." -> s = "mentre sei dentro un'app.";
            case "Tap the bottom-center bar to" -> s = "Tocca la barra centrale in basso per";
            case "return Home." -> s = "tornare alla Home.";
            case "Swipe down from the top-right" -> s = "Scorri verso il basso dall'angolo in alto a destra";
            case "corner to open it." -> s = "per aprirlo.";
            case "Returning Home does not end a call." -> s = "Tornare alla Home non termina una chiamata.";
            case "Could not save settings" -> s = "Impossibile salvare le impostazioni";
            case "Open MPhone" -> s = "Apri MPhone";
            case "Enter your current passcode first" -> s = "Inserisci prima il codice di accesso attuale";
            case "Enter the passcode again" -> s = "Inserisci di nuovo il codice di accesso";
            case "Passcode saved" -> s = "Codice di accesso salvato";
            case "Enter a 4-digit passcode" -> s = "Inserisci un codice di accesso a 4 cifre";
            case "Your passcode stays on this device" -> s = "Il codice di accesso resta su questo dispositivo";
            case "MPhone is Ready" -> s = "MPhone è pronto";
            case "Swipe up to unlock" -> s = "Scorri verso l'alto per sbloccare";
            case "Now enter a new passcode" -> s = "Ora inserisci un nuovo codice di accesso";
            case "Current passcode is incorrect" -> s = "Il codice di accesso attuale non è corretto";
            case "Passcodes did not match" -> s = "I codici di accesso non corrispondono";
            case "Could not save the passcode" -> s = "Impossibile salvare il codice di accesso";
            // These two keys form a short two-sentence note and are translated separately.
            case "This is an MPhone utility app slot." -> s = "Questo è uno slot per un'app di utilità MPhone.";
            case "It has no external service dependency." -> s = "Non dipende da servizi esterni.";
            case "That's all for now" -> s = "Per ora è tutto";
            case "New players will appear here when they join." -> s = "I nuovi giocatori appariranno qui quando entreranno.";
            case "Show skipped profiles again" -> s = "Mostra di nuovo i profili ignorati";
            case "Swipe • like • block" -> s = "Scorri • mi piace • blocca";
            case "No matches yet" -> s = "Ancora nessun match";
            case "Keep swiping right in Discover." -> s = "Continua a scorrere verso destra in Scopri.";
            case "NEW MATCHES" -> s = "NUOVI MATCH";
            case "New matches will appear here." -> s = "I nuovi match appariranno qui.";
            case "You haven't started a chat yet." -> s = "Non hai ancora iniziato una chat.";
            case "Tap a match above." -> s = "Tocca un match qui sopra.";
            case "My Profile" -> s = "Il mio profilo";
            case "Syncing profile..." -> s = "Sincronizzazione profilo...";
            case "Preferences" -> s = "Preferenze";
            case "Show in Discover" -> s = "Mostra in Scopri";
            case " matches" -> s = " match";
            case "Use skin" -> s = "Usa skin";
            case "About" -> s = "Informazioni";
            case "Tell people a little about yourself..." -> s = "Racconta qualcosa di te...";
            case "Minder Preferences" -> s = "Preferenze Minder";
            case "Your age" -> s = "La tua età";
            case "Your gender" -> s = "Il tuo genere";
            case "Discovery preferences" -> s = "Preferenze di scoperta";
            case "Show me" -> s = "Mostrami";
            case "Age range" -> s = "Fascia d'età";
            // The age floor of 18 appears in this message and in "Everyone • 18-99"; the Italian
            // keeps 18 and 18-99, and no ages are checked here.
            case "Age selection starts at 18." -> s = "La selezione dell'età parte da 18 anni.";
            case "Filters only use gender and age." -> s = "I filtri usano solo genere ed età.";
            case "Choose profile photo" -> s = "Scegli foto profilo";
            case "No photos in Gallery" -> s = "Nessuna foto nella Galleria";
            case "You can take a photo with the Camera." -> s = "Puoi scattare una foto con la Fotocamera.";
            case "IT'S A MATCH!" -> s = "È UN MATCH!";
            case "Send Message" -> s = "Invia messaggio";
            case "Keep swiping" -> s = "Continua a scorrere";
            case "Everyone • 18-99" -> s = "Tutti • 18-99";
            case "Minecraft player • Open to meeting new people." -> s = "Giocatore Minecraft • Aperto a conoscere nuove persone.";
            case "Be the first to reply" -> s = "Rispondi per primo";
            case "Replying to " -> s = "In risposta a ";
            case "Post your reply" -> s = "Pubblica la tua risposta";
            case "Write a reply" -> s = "Scrivi una risposta";
            case "Search notes" -> s = "Cerca note";
            case "Empty note" -> s = "Nota vuota";
            case "No notes yet" -> s = "Ancora nessuna nota";
            case "Tap + to create one" -> s = "Tocca + per crearne una";
            case "For you" -> s = "Per te";
            case "Nothing here yet" -> s = "Ancora niente qui";
            case "Search X" -> s = "Cerca su X";
            case " requested to follow" -> s = " ha chiesto di seguirti";
            case " Following" -> s = " Seguiti";
            case " Followers" -> s = " Follower";
            case "Alerts" -> s = "Avvisi";
            case "Me" -> s = "Io";
            case "New post" -> s = "Nuovo post";
            case "What is happening?!" -> s = "Cosa sta succedendo?!";
            case "Optional photo" -> s = "Foto opzionale";
            case "Remove photo" -> s = "Rimuovi foto";
            case "Edit X profile" -> s = "Modifica profilo X";
            case "Change cover" -> s = "Cambia copertina";
            case "Change avatar" -> s = "Cambia avatar";
            // Only tr equal to "Arka" gives "Posteriore"; any other tr gives "Indietro". Example:
            // text("Arka", "Back") returns "Posteriore", the same family of word as "Frontale" for
            // "Front", while text(null, "Back") returns "Indietro".
            case "Back" -> s = "Arka".equals(safeTr) ? "Posteriore" : "Indietro";
            // Only tr equal to "Ara" gives the verb "Chiama"; any other tr gives the noun
            // "Chiamata". Example: text("Ara", "Call") returns "Chiama".
            case "Call" -> s = "Ara".equals(safeTr) ? "Chiama" : "Chiamata";
            // Only tr equal to "Gönder" gives the verb "Pubblica"; otherwise the noun "Post" is
            // returned, which is also what the default would give.
            case "Post" -> s = "Gönder".equals(safeTr) ? "Pubblica" : "Post";
            // Only tr equal to "Kaydedildi" gives the singular "Salvato"; any other tr gives the
            // plural "Salvati". Example: text("", "Saved") returns "Salvati".
            case "Saved" -> s = "Kaydedildi".equals(safeTr) ? "Salvato" : "Salvati";
            case "Volume" -> s = "Volume";
            case "Accent color" -> s = "Colore accento";
            case "Wallpaper" -> s = "Sfondo";
            case "Home layout" -> s = "Layout schermata Home";
            case "Phone size" -> s = "Dimensione telefono";
            case "Vibration" -> s = "Vibrazione";
            case "Incoming call animation" -> s = "Animazione chiamata in arrivo";
            case "Lock Screen" -> s = "Schermata di blocco";
            case "Auto Lock" -> s = "Blocco automatico";
            case "Language" -> s = "Lingua";
            case "24-hour time" -> s = "Formato 24 ore";
            case "App animations" -> s = "Animazioni app";
            case "Show phone number" -> s = "Mostra numero di telefono";
            case "PIN & Security" -> s = "PIN e sicurezza";
            case "Set up MPhone again" -> s = "Configura di nuovo MPhone";
            case "Reset settings" -> s = "Reimposta impostazioni";
            case "Quickly tune the look, sounds and privacy of your device" -> s = "Regola rapidamente aspetto, suoni e privacy del tuo dispositivo";
            case "Visual brightness" -> s = "Luminosità schermo";
            case "Alert volume" -> s = "Volume degli avvisi";
            case "Change highlight color" -> s = "Cambia colore accento";
            case "Change background" -> s = "Cambia sfondo";
            case "Classic or all apps" -> s = "Classico o tutte le app";
            case "Scale the device" -> s = "Regola la dimensione del dispositivo";
            case "Messages and alerts" -> s = "Messaggi e avvisi";
            case "Vibration feedback" -> s = "Feedback vibrazione";
            case "Fullscreen incoming calls" -> s = "Chiamate in arrivo a schermo intero";
            case "Turn lock screen on or off" -> s = "Attiva o disattiva la schermata di blocco";
            case "Time before locking" -> s = "Tempo prima del blocco";
            case "Phone language" -> s = "Lingua del telefono";
            case "Use 24h clock" -> s = "Usa orologio a 24 ore";
            case "Motion and transitions" -> s = "Movimento e transizioni";
            case "Show your number on profile" -> s = "Mostra il tuo numero sul profilo";
            case "Protect with a PIN" -> s = "Proteggi con un PIN";
            case "Run first-time setup" -> s = "Avvia la configurazione iniziale";
            case "Restore defaults" -> s = "Ripristina predefiniti";
            case "Sound" -> s = "Audio";
            case "Privacy" -> s = "Privacy";
            case "System" -> s = "Sistema";
            case "Display and style" -> s = "Schermo e stile";
            case "Calls and feedback" -> s = "Chiamate e feedback";
            case "Lock and identity" -> s = "Blocco e identità";
            case "Language and setup" -> s = "Lingua e configurazione";
            // " d" returns " g", the space-led form of the day unit, matching the "d" to "g" case
            // without the space.
            case " d" -> s = " g";
            case " hr" -> s = " h";
            case " min" -> s = " min";
            case " people" -> s = " persone";
            case " views" -> s = " visualizzazioni";
            case "AVATAR" -> s = "AVATAR";
            case "Avatar updated on server" -> s = "Avatar aggiornato sul server";
            case "Bio updated on server" -> s = "Biografia aggiornata sul server";
            case "CHATS" -> s = "CHAT";
            case "Choose avatar from gallery" -> s = "Scegli avatar dalla galleria";
            case "Choose cover from gallery" -> s = "Scegli copertina dalla galleria";
            // "Clear" has one meaning here, "Sereno", with no Turkish check; every English "Clear"
            // therefore becomes "Sereno", whatever the screen.
            case "Clear" -> s = "Sereno";
            case "Comment cannot be empty" -> s = "Il commento non può essere vuoto";
            case "Connecting video…" -> s = "Connessione video…";
            case "Couldn't save photo" -> s = "Impossibile salvare la foto";
            case "Cover photo updated on server" -> s = "Foto di copertina aggiornata sul server";
            case "End" -> s = "Termina";
            case "ESC  EXIT" -> s = "ESC  ESCI";
            case "Everyone" -> s = "Tutti";
            case "Female" -> s = "Donna";
            case "Gallery selection" -> s = "Selezione dalla galleria";
            case "Gender not specified" -> s = "Genere non specificato";
            case "LIKE" -> s = "MI PIACE";
            case "Likes" -> s = "Mi piace";
            case "Likes, comments, reposts and follows appear here." -> s = "Qui compaiono Mi piace, commenti, repost e nuovi follower.";
            case "Male" -> s = "Uomo";
            case "Media" -> s = "Media";
            case "New photo added to post" -> s = "Nuova foto aggiunta al post";
            case "No notifications yet" -> s = "Ancora nessuna notifica";
            case "No trends yet" -> s = "Ancora nessuna tendenza";
            // "Other" returns "Altro", the same word the category message uses for "Others".
            case "Other" -> s = "Altro";
            case "Photo added to post" -> s = "Foto aggiunta al post";
            case "Photo could not be saved" -> s = "Impossibile salvare la foto";
            case "Post not found" -> s = "Post non trovato";
            case "Post published" -> s = "Post pubblicato";
            case "Reply sent" -> s = "Risposta inviata";
            case "SKIP" -> s = "SALTA";
            case "Storm" -> s = "Temporale";
            case "Swipe up or press SPACE to unlock" -> s = "Scorri verso l’alto o premi SPAZIO per sbloccare";
            case "Take avatar photo" -> s = "Scatta foto avatar";
            case "Take cover photo" -> s = "Scatta foto copertina";
            case "Write something or add a photo first" -> s = "Scrivi qualcosa o aggiungi prima una foto";
            case "Phone case" -> s = "Custodia";
            case "Change the fitted case" -> s = "Cambia la custodia installata";
            case "No case" -> s = "Senza custodia";
            // Case names are translated, as "Bunny Blush" to "Coniglio Rosa"; they are matched by
            // their exact English names like every other key.
            case "Bunny Blush" -> s = "Coniglio Rosa";
            case "Carbon Guard" -> s = "Guardia in Carbonio";
            case "Forest Leather" -> s = "Pelle Foresta";
            case "Midnight Cyber" -> s = "Cyber Mezzanotte";
            case "Bunny Block" -> s = "Coniglio a Blocchi";
            // These fragments have spaces on both sides so that a name or item can be joined on
            // each end; " sent you " becomes " ti ha inviato ", keeping both spaces.
            case " · Sent to " -> s = " · Inviato a ";
            case " sent you " -> s = " ti ha inviato ";
            case "Best: " -> s = "Migliore: ";
            case " moves" -> s = " mosse";
            // Any English with no case is returned as given, so a new string shows in English
            // until a case is added. Example: text("x", "Unlisted label") returns "Unlisted
            // label".
            default -> s = safeEn;
        }
        return s;
    }

    // Translates known Turkish server messages; unknown text is returned unchanged.
    static String network(String raw) {
        // The switch below would throw NullPointerException on null, so null returns "" first;
        // blank input (empty or whitespace only) is returned as is, so network("   ") gives "   ".
        if (raw == null || raw.isBlank()) return raw == null ? "" : raw;
        // Whole-message matches run before any pattern check, so a message listed here is never
        // handled by the prefix and suffix rules below.
        String exact = switch (raw) {
            // Photo and content send errors map one to one; each Turkish sentence must arrive
            // exactly, full stop included, to match.
            case "Fotoğraf gönderilemedi." -> "Impossibile inviare la foto.";
            case "Bu kişiyle fotoğraf paylaşımı engellendi." -> "La condivisione di foto con questa persona è bloccata.";
            case "Lumi'de fotoğraf için iki hesabın da birbirini takip etmesi gerekir." -> "Per condividere foto su Lumi, entrambi gli account devono seguirsi a vicenda.";
            case "Fotoğraf göndermek için kişi ekli olmalı." -> "Aggiungi questa persona ai contatti prima di inviare una foto.";
            case "İçerik gönderilemedi." -> "Impossibile inviare il contenuto.";
            case "Bu kişiyle paylaşım engellendi." -> "La condivisione con questa persona è bloccata.";
            case "Göndermek için kişi ekli olmalı." -> "Aggiungi questa persona ai contatti prima di inviare.";
            case "Fotoğraf verisi bulunamadı." -> "Dati della foto non trovati.";
            // Contact request results are whole messages; a differing character or extra space
            // makes the switch fall to the default and the message continues to the pattern
            // checks.
            case "Oyuncu veya telefon numarası bulunamadı." -> "Giocatore o numero di telefono non trovato.";
            case "Bu kişiyle iletişim engellendi." -> "La comunicazione con questa persona è bloccata.";
            case "Bu kişi zaten kişilerinde." -> "Questa persona è già nei tuoi contatti.";
            case "Bu kişiye zaten bekleyen bir isteğin var." -> "Hai già una richiesta in attesa per questa persona.";
            case "İstek gönderildi." -> "Richiesta inviata.";
            case "Yeni kişi isteği." -> "Nuova richiesta di contatto.";
            case "Geçersiz kişi." -> "Contatto non valido.";
            case "İstek bulunamadı." -> "Richiesta non trovata.";
            case "Kişi eklendi." -> "Contatto aggiunto.";
            case "Kişi isteğin kabul edildi." -> "La tua richiesta di contatto è stata accettata.";
            case "İstek reddedildi." -> "Richiesta rifiutata.";
            case "İstek iptal edildi." -> "Richiesta annullata.";
            case "Kişi kaldırıldı." -> "Contatto rimosso.";
            case "Kişi engellendi." -> "Contatto bloccato.";
            case "Engel kaldırıldı." -> "Blocco rimosso.";
            // The Italian here equals what text gives for "Could not share the Lumi post.", so the
            // same failure reads the same from either source.
            case "Lumi gönderisi paylaşılamadı." -> "Impossibile condividere il post Lumi.";
            case "Mesaj gönderilemedi." -> "Impossibile inviare il messaggio.";
            case "Bu kişiyle mesajlaşma engellendi." -> "I messaggi con questa persona sono bloccati.";
            case "Lumi'de mesajlaşmak için iki hesabın da birbirini takip etmesi gerekir." -> "Per scambiarsi messaggi su Lumi, entrambi gli account devono seguirsi a vicenda.";
            case "Minder mesajı için aktif eşleşme gerekli." -> "Per inviare un messaggio su Minder è necessario un match attivo.";
            case "Mesaj göndermek için kişi ekli olmalı." -> "Aggiungi questa persona ai contatti prima di inviare un messaggio.";
            case "Yalnız kendi mesajını silebilirsin." -> "Puoi eliminare solo i tuoi messaggi.";
            // Call permission and call state errors map to fixed sentences; no player name is
            // extracted from these, unlike the patterns below.
            case "Aramak için kişi veya Minder eşleşmesi olmalısınız." -> "Per chiamare dovete essere contatti o avere un match su Minder.";
            case "Bu kişiyle arama yapılamıyor." -> "Non puoi chiamare questa persona.";
            case "Sesli arama için Simple Voice Chat gerekli." -> "Per le chiamate vocali è necessario Simple Voice Chat.";
            case "Bu oyuncu şu anda çevrimdışı." -> "Questo giocatore è attualmente offline.";
            case "Zaten devam eden bir aramanı var." -> "Hai già una chiamata in corso.";
            case "Bu oyuncu şu anda meşgul." -> "Questo giocatore è occupato al momento.";
            case "Kabul edilecek bir arama yok." -> "Non ci sono chiamate da accettare.";
            case "Cevapsız arama." -> "Chiamata persa.";
            // The 15-second figure is inside the message; the Italian keeps 15 as "15 secondi".
            case "Aramaya 15 saniye içinde cevap verilmedi." -> "La chiamata non ha ricevuto risposta entro 15 secondi.";
            case "Arayan oyuncu artık çevrimiçi değil." -> "Il giocatore che ha chiamato non è più online.";
            case "Görüşme başladı." -> "Chiamata iniziata.";
            case "Arama reddedildi." -> "Chiamata rifiutata.";
            case "Telefon görüşmesi kesildi." -> "La chiamata telefonica è stata interrotta.";
            case "Karşı taraf ayrıldığı için görüşme sona erdi." -> "La chiamata è terminata perché l'altra persona ha lasciato la partita.";
            case "Gönderi görseli çok büyük." -> "L'immagine del post è troppo grande.";
            case "Lumi gönderisi için fotoğraf gerekli." -> "Per un post Lumi è necessaria una foto.";
            case "Lumi gönderisi paylaşıldı." -> "Post Lumi condiviso.";
            case "Story için fotoğraf gerekli." -> "Per una storia è necessaria una foto.";
            case "Story paylaşıldı." -> "Storia condivisa.";
            case "Gönderi boş olamaz." -> "Il post non può essere vuoto.";
            case "X gönderisi paylaşıldı." -> "Post X pubblicato.";
            case "Bilinmeyen sosyal medya uygulaması." -> "App social sconosciuta.";
            case "Bu oyuncuyla sosyal etkileşim engellendi." -> "Le interazioni social con questo giocatore sono bloccate.";
            case "Lumi gönderisi silindi." -> "Post Lumi eliminato.";
            case "Yalnızca kendi Lumi gönderini silebilirsin." -> "Puoi eliminare solo i tuoi post Lumi.";
            case "X gönderisi silindi." -> "Post X eliminato.";
            case "Yalnızca kendi X gönderini silebilirsin." -> "Puoi eliminare solo i tuoi post X.";
            case "Bu oyuncunun sosyal profili bulunamadı." -> "Profilo social di questo giocatore non trovato.";
            case "Bu oyuncu Minder'da kullanılamıyor." -> "Questo giocatore non è disponibile su Minder.";
            // Simple Voice Chat keeps its name in every Italian value that mentions it.
            case "Simple Voice Chat yüklü değil veya sunucuda aktif değil." -> "Simple Voice Chat non è installato o non è attivo sul server.";
            case "Sesli arama başlatılamadı." -> "Impossibile avviare la chiamata vocale.";
            case "Simple Voice Chat bu oyuncuda yüklü değil." -> "Questo giocatore non ha Simple Voice Chat installato.";
            case "Bu oyuncu Simple Voice Chat sunucusuna bağlı değil." -> "Questo giocatore non è connesso al server Simple Voice Chat.";
            case "Bu oyuncunun Simple Voice Chat bağlantısı devre dışı." -> "La connessione Simple Voice Chat di questo giocatore è disattivata.";
            case "Geçersiz telefon görüşmesi." -> "Chiamata telefonica non valida.";
            // Three messages distinguish any, first and second player in a call; each maps to its
            // own Italian sentence.
            case "Oyunculardan biri zaten telefon görüşmesinde." -> "Uno dei giocatori è già impegnato in una chiamata telefonica.";
            case "İlk oyuncu zaten telefon görüşmesinde." -> "Il primo giocatore è già impegnato in una chiamata telefonica.";
            case "İkinci oyuncu zaten telefon görüşmesinde." -> "Il secondo giocatore è già impegnato in una chiamata telefonica.";
            // This Turkish label returns "Utente Lumi", the same Italian text gives for "Lumi
            // user".
            case "BlockGram kullanıcısı" -> "Utente Lumi";
            case "Minecraft oyuncusu • X kullanıcısı" -> "Giocatore Minecraft • utente X";
            // The default hands back the same reference, which the equality test below uses to
            // tell a hit from a miss.
            default -> raw;
        };
        // A hit is detected by the result differing from raw; all listed translations differ from
        // their Turkish keys, so every exact match returns here and every miss goes on to the
        // patterns.
        if (!exact.equals(raw)) return exact;
        // Both prefix and suffix must match. Example: "Yeni bir gönderi paylaşmak için 30 saniye
        // bekle." gives "Attendi 30 s prima di pubblicare un altro post.".
        if (raw.startsWith("Yeni bir gönderi paylaşmak için ") && raw.endsWith(" saniye bekle.")) {
            // The slice starts after the prefix and stops before the suffix, so only the middle is
            // kept; the text between is copied as is and not checked to be digits.
            String seconds = raw.substring("Yeni bir gönderi paylaşmak için ".length(), raw.length() - " saniye bekle.".length());
            // The Italian shortens seconds to "s" and moves the number near the start of the
            // sentence.
            return "Attendi " + seconds + " s prima di pubblicare un altro post.";
        }
        // Everything after the colon and space is copied into the Italian. Example: "Yeni bir
        // eşleşmen var: P1" gives "Hai un nuovo match: P1".
        if (raw.startsWith("Yeni bir eşleşmen var: "))
            return "Hai un nuovo match: " + raw.substring("Yeni bir eşleşmen var: ".length());
        // This test runs before the plain " aranıyor..." one because the video form also ends with
        // that suffix; in the other order "P1 görüntülü aranıyor..." would give "Chiamata a P1
        // görüntülü...", while here it gives "Videochiamata a P1...".
        if (raw.endsWith(" görüntülü aranıyor..."))
            return "Videochiamata a " + raw.substring(0, raw.length() - " görüntülü aranıyor...".length()) + "...";
        // The name is what stays after the suffix is cut. Example: "P1 aranıyor..." gives
        // "Chiamata a P1...", keeping a trailing three-dot ellipsis.
        if (raw.endsWith(" aranıyor..."))
            return "Chiamata a " + raw.substring(0, raw.length() - " aranıyor...".length()) + "...";
        // The caller's name stays first in the Italian. Example: "P1 seni görüntülü arıyor." gives
        // "P1 ti sta videochiamando.".
        if (raw.endsWith(" seni görüntülü arıyor."))
            return raw.substring(0, raw.length() - " seni görüntülü arıyor.".length()) + " ti sta videochiamando.";
        // Example: "P1 seni arıyor." gives "P1 ti sta chiamando."; an input of only the suffix
        // with its leading space gives " ti sta chiamando." with an empty name.
        if (raw.endsWith(" seni arıyor.")) return raw.substring(0, raw.length() - " seni arıyor.".length()) + " ti sta chiamando.";
        // The name moves to the end of the Italian with a full stop added. Example: "P1 aramayı
        // reddetti." gives "Chiamata rifiutata da P1.".
        if (raw.endsWith(" aramayı reddetti."))
            return "Chiamata rifiutata da " + raw.substring(0, raw.length() - " aramayı reddetti.".length()) + ".";
        // Example: "P1 görüşmeyi sonlandırdı." gives "Chiamata terminata da P1.".
        if (raw.endsWith(" görüşmeyi sonlandırdı."))
            return "Chiamata terminata da " + raw.substring(0, raw.length() - " görüşmeyi sonlandırdı.".length()) + ".";
        // This suffix has no full stop, and neither does the result. Example: "P1 takip isteği
        // gönderdi" gives "Richiesta di follow da P1".
        if (raw.endsWith(" takip isteği gönderdi"))
            return "Richiesta di follow da " + raw.substring(0, raw.length() - " takip isteği gönderdi".length());
        // Activity patterns from here on keep the name first and join the Italian with " • ".
        // Example: "P1 takip isteğini kabul etti" gives "P1 • Ha accettato la tua richiesta di
        // follow".
        if (raw.endsWith(" takip isteğini kabul etti"))
            return raw.substring(0, raw.length() - " takip isteğini kabul etti".length()) + " • Ha accettato la tua richiesta di follow";
        // Example: "P1 gönderini yeniden paylaştı" gives "P1 • Ha ricondiviso il tuo post"; it
        // does not end with " gönderini paylaştı", so the next check would not catch it.
        if (raw.endsWith(" gönderini yeniden paylaştı"))
            return raw.substring(0, raw.length() - " gönderini yeniden paylaştı".length()) + " • Ha ricondiviso il tuo post";
        // Example: "P1 gönderini paylaştı" gives "P1 • Ha condiviso il tuo post".
        if (raw.endsWith(" gönderini paylaştı"))
            return raw.substring(0, raw.length() - " gönderini paylaştı".length()) + " • Ha condiviso il tuo post";
        // Post likes, comment likes and reply likes each use their own suffix, so each reaches a
        // different Italian ending.
        if (raw.endsWith(" gönderini beğendi"))
            return raw.substring(0, raw.length() - " gönderini beğendi".length()) + " • Ha messo Mi piace al tuo post";
        // Example: "P1 gönderine yorum yaptı" gives "P1 • Nuovo commento al tuo post".
        if (raw.endsWith(" gönderine yorum yaptı"))
            return raw.substring(0, raw.length() - " gönderine yorum yaptı".length()) + " • Nuovo commento al tuo post";
        // Replies to a post and replies to a comment differ in the word before " yanıt verdi", so
        // they map to "Nuova risposta al tuo post" and "Nuova risposta al tuo commento".
        if (raw.endsWith(" gönderine yanıt verdi"))
            return raw.substring(0, raw.length() - " gönderine yanıt verdi".length()) + " • Nuova risposta al tuo post";
        if (raw.endsWith(" yorumuna yanıt verdi"))
            return raw.substring(0, raw.length() - " yorumuna yanıt verdi".length()) + " • Nuova risposta al tuo commento";
        // Example: "P1 yorumunu beğendi" gives "P1 • Ha messo Mi piace al tuo commento".
        if (raw.endsWith(" yorumunu beğendi"))
            return raw.substring(0, raw.length() - " yorumunu beğendi".length()) + " • Ha messo Mi piace al tuo commento";
        // This is the last pattern; the first check that matches returns at once, so later
        // patterns never see a message an earlier one handled.
        if (raw.endsWith(" yanıtını beğendi"))
            return raw.substring(0, raw.length() - " yanıtını beğendi".length()) + " • Ha messo Mi piace alla tua risposta";
        // A message that matches neither the switch nor any pattern comes back unchanged, so new
        // server wording shows in Turkish until an entry is added.
        return raw;
    }
}
