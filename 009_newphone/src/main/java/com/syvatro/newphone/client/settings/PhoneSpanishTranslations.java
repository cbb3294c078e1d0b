/*
 * Translates the phone client's display text into Spanish. `text` looks up an English string as an
 * exact key in one large switch and returns the Spanish version. A few keys also check the `tr`
 * argument to choose between two Spanish wordings, and any unknown key is returned unchanged.
 * `network` translates Turkish message strings: it tries whole-sentence matches first, then a
 * fixed series of prefix and suffix patterns that carry a name or number into the Spanish
 * sentence, and otherwise returns the input as given. Neither method has fields or shared state,
 * so they can be called in any order and from anywhere in the package.
 */
package com.syvatro.newphone.client.settings;

/**
 * The class is package-private and final, so only code in the same settings package can call these
 * lookups, and no subclass can change them.
 */
final class PhoneSpanishTranslations {
    /**
     * The empty private constructor stops other classes from creating instances. There are no
     * fields, so an instance would carry nothing the static methods don't already provide.
     */
    private PhoneSpanishTranslations() {
    }

    /**
     * The English string `en` is the lookup key. `tr` matters only for the few cases whose Spanish
     * depends on it. Both arguments are turned into non-null strings before the switch, so any
     * input returns a string and never throws. The result is the mapped Spanish, or `safeEn`
     * itself when the key has no entry. For example, `text("x", "Some new label")` returns `"Some
     * new label"`, and `text(null, null)` returns `""`.
     */
    static String text(String tr, String en) {
        // `safeTr` is read only inside the ternary cases, through `equals` calls on a literal.
        // Because it is never null, a null `tr` makes every such check false, so `text(null,
        // "Post")` takes the second branch and returns `"Publicación"`.
        String safeTr = tr == null ? "" : tr;
        // A Java switch on a null String throws `NullPointerException`. Turning a null `en` into
        // `""` sends it to the explicit empty-string case further down, which returns `""`.
        String safeEn = en == null ? "" : en;
        // Matching is exact, case-sensitive and includes whitespace. `"ONLINE"` and `"Online"` are
        // separate keys, and `"Requests  "` with two trailing spaces is not `"Requests"`. Java
        // rejects duplicate case labels in one switch at compile time, so adding a key that
        // already exists breaks the build instead of silently overriding it. Search for the key
        // before adding one. The order of the cases has no effect on the result.
        return switch (safeEn) {
            // Payment-screen labels. The outputs follow the meaning rather than the words: `"Total
            // debit"` becomes `"Total a pagar"`, literally "total to pay". `"Online recipient
            // required"` is expanded into a full sentence.
            case "Transfer fee" -> "Comisión de transferencia";
            case "Total debit" -> "Total a pagar";
            case "Online recipient required" -> "El destinatario debe estar conectado";
            // Group-chat labels and errors. Every English sentence, including its final full stop,
            // is the key. If the English wording changes even by one character elsewhere, it no
            // longer matches and the default branch shows the English unchanged.
            case "Group" -> "Grupo";
            case "Access" -> "Acceso";
            case "Only eligible contacts can join the group. Check blocked players." -> "Solo pueden unirse los contactos permitidos. Revisa los jugadores bloqueados.";
            case "Only the group admin can do this." -> "Solo el administrador del grupo puede hacerlo.";
            case "Cannot add this player. Check your contacts and blocked players." -> "No se puede añadir este jugador. Revisa contactos y bloqueos.";
            // The dash inside `"1–40"` is an en dash and is part of the key, so a version written
            // with a hyphen-minus falls through untranslated. The Spanish writes the range as
            // `"entre 1 y 40"`. The limit appears as literal text in both strings, and neither is
            // built from a value.
            case "Group name must be 1–40 characters." -> "El nombre del grupo debe tener entre 1 y 40 caracteres.";
            case "Could not complete the group action." -> "No se pudo completar la acción del grupo.";
            case "Post updated." -> "Publicación actualizada.";
            case "Could not share the Lumi post." -> "No se pudo compartir la publicación de Lumi.";
            case "Could not read the photo data." -> "No se pudieron leer los datos de la foto.";
            // The menu path `"Settings > My posts"` is rendered with the same Spanish words that
            // the separate `"Settings"` and `"My posts"` cases return (`"Ajustes"`, `"Mis
            // publicaciones"`). Changing one of those outputs means editing this sentence as well
            // to keep them consistent. The count 50 is literal text here too.
            case "Profile full (50 posts). Delete a post or archive it in Settings > My posts." -> "Perfil lleno (50 publicaciones). Elimina una o archívala en Ajustes > Mis publicaciones.";
            case "NOTIFICATIONS" -> "NOTIFICACIONES";
            // Keys with leading or trailing spaces and symbols are fragments meant to sit beside
            // other text. The spacing is carried into the output so the joined text still reads
            // correctly. This key has two spaces after the square symbol and the output has one. A
            // one-space variant of the same key appears further down with the identical result.
            case "\u25a3  Joined " -> "\u25a3 Se uni\u00f3 en ";
            case " BLOCKS  \u2022  " -> " BLOQUES  \u2022  ";
            case "CONTACTS" -> "CONTACTOS";
            case " selected" -> " Seleccionado";
            case "Choose photo" -> "Elegir foto";
            case "ONLINE" -> "EN L\u00cdNEA";
            case "For You" -> "Para ti";
            case "Message\u00e2\u20ac\u00a6" -> "Mensaje\u2026";
            case "Selected: " -> "Seleccionado: ";
            case "Write a message\u00e2\u20ac\u00a6" -> "Escribe un mensaje\u2026";
            case "No photos yet" -> "A\u00fan no hay fotos";
            case "Lightman's Currency is unavailable." -> "Lightman's Currency no est\u00e1 disponible.";
            case "PHOTOS" -> "FOTOS";
            case "Confirm?" -> "Confirmar?";
            // Symbol-led labels match on the symbol and its exact spacing, and the symbol is
            // copied unchanged into the Spanish. For instance, the two spaces before the return
            // arrow in `"Send  ↵"` are kept in `"Enviar  ↵"`.
            case "\u2661 Save" -> "\u2661 Guardar";
            case "Send  \u21b5" -> "Enviar  \u21b5";
            case "Available: " -> "Disponible: ";
            case "Calendar reminder \u2014 Minecraft day: " -> "Recordatorio \u2014 d\u00eda de Minecraft: ";
            case "Voice message" -> "Mensaje de voz";
            // Send-failure sentences that differ only in their second half, such as `"Tap to
            // retry."` versus `"Your recording is saved; retry."`, are separate entries. The
            // lookup never matches on a prefix, so each full sentence needs its own case.
            case "Sending was interrupted. Tap to retry." -> "Env\u00edo interrumpido. Toca para reintentar.";
            case "Could not read pending messages; files were preserved." -> "No se pudieron leer los mensajes pendientes; los archivos se conservaron.";
            case "Connection is not ready. Try again." -> "La conexi\u00f3n no est\u00e1 lista. Reintenta.";
            case "Could not save locally. Check free space and retry." -> "No se pudo guardar. Comprueba el espacio libre y reintenta.";
            case "Save queue is busy. Try again." -> "La cola de guardado est\u00e1 ocupada. Reintenta.";
            case "Could not read the locally saved recording." -> "No se pudo leer la grabaci\u00f3n local.";
            case "Processing queue is busy. Try again." -> "La cola de procesamiento est\u00e1 ocupada. Reintenta.";
            case "You are no longer a member of this group." -> "Ya no eres miembro de este grupo.";
            case "Sending was interrupted. Your recording is saved; retry." -> "Env\u00edo interrumpido. Tu grabaci\u00f3n est\u00e1 guardada; reintenta.";
            case "No server acknowledgement. Your recording is saved; retry." -> "Sin confirmaci\u00f3n del servidor. Grabaci\u00f3n guardada; reintenta.";
            case "Saving\u2026" -> "Guardando\u2026";
            case "Queued\u2026" -> "En cola\u2026";
            case "Sending\u2026" -> "Enviando\u2026";
            case "Failed \u00b7 tap to retry" -> "Error \u00b7 toca para reintentar";
            // Delivery-receipt labels. `"Read"` and `"Read by everyone"` are independent keys, and
            // because matching is whole-string, `"Read"` never partially translates the longer
            // text.
            case "Read by everyone" -> "Le\u00eddo por todos";
            case "Delivered to everyone" -> "Entregado a todos";
            case "Read" -> "Le\u00eddo";
            case "Delivered" -> "Entregado";
            case "Sent to server" -> "Enviado al servidor";
            case "You have 50 active posts. Archive a post to make room." -> "Tienes 50 publicaciones activas. Archiva una para liberar espacio.";
            case "Press X to open" -> "Pulsa X para abrir";
            // Several outputs are longer than their keys. Here `"Airplane"` becomes `"Modo avión"`
            // ("airplane mode"), and later cases such as `"Swipe up or press SPACE"` roughly
            // double in length.
            case "Airplane" -> "Modo avi\u00f3n";
            case "New notification" -> "Nueva notificaci\u00f3n";
            case "Locked" -> "Bloqueado";
            case "Unlock to continue." -> "Desbloquea para continuar.";
            case "QUICK SWITCH" -> "CAMBIO R\u00c1PIDO";
            case "Your notifications appear here." -> "Tus notificaciones aparecen aqu\u00ed.";
            // The key name SPACE is translated to ESPACIO. Only the displayed word changes;
            // whatever input handling reads the physical key is not affected by this lookup.
            case "Swipe up or press SPACE" -> "Desliza hacia arriba o pulsa ESPACIO";
            case "Unlock  \u2191" -> "Desbloquear  \u2191";
            case "Admin Panel" -> "Panel de administraci\u00f3n";
            case "Trends for you" -> "Tendencias para ti";
            case "Trends appear as people post hashtags." -> "Las tendencias aparecen al publicar etiquetas.";
            // Count suffix with a leading space: a count of 12 placed in front reads `"12 personas
            // hablando"`. The same pattern applies to `" new"`, `" members"`, `" photos"` and
            // similar fragments below.
            case " people talking" -> " personas hablando";
            case "Who to follow" -> "A qui\u00e9n seguir";
            case "Search results" -> "Resultados de b\u00fasqueda";
            case "No players found" -> "No se encontraron jugadores";
            case "Popular posts" -> "Publicaciones populares";
            case "All" -> "Todo";
            // `" nuevas"` is a feminine plural and is returned whatever number precedes it. A
            // count of 1 joined in front still gets the plural form, because the lookup has no
            // count to inspect.
            case " new" -> " nuevas";
            case "Your X activity will appear here." -> "Tu actividad de X aparecer\u00e1 aqu\u00ed.";
            case "No posts in your following feed yet" -> "A\u00fan no hay publicaciones de quienes sigues";
            case "POLICE GPS" -> "GPS POLICIAL";
            case "AMBULANCE GPS" -> "GPS DE AMBULANCIA";
            case "GPS NAVIGATION" -> "NAVEGACI\u00d3N GPS";
            case "LIVE UNIT ROUTE" -> "RUTA DE UNIDAD EN VIVO";
            // Letters that name keyboard keys stay unchanged while the rest is translated. This
            // holds here and in `"X  Full screen"`, `"ESC  EXIT"` and `"Press X to open"`.
            case "X: OPEN FULL MAP" -> "X: ABRIR MAPA COMPLETO";
            case "Trade request" -> "Solicitud de intercambio";
            case "Minecraft time" -> "Hora de Minecraft";
            case "Real time" -> "Hora real";
            case "My Photo" -> "Mi foto";
            case "Separate" -> "Por separado";
            // Microphone and playback errors. The Spanish keeps the same advice as the English,
            // including the final instruction to try or tap again. Each sentence must match its
            // key character for character, including the full stop.
            case "Could not open microphone or recording was interrupted." -> "No se pudo abrir el micr\u00f3fono o se interrumpi\u00f3 la grabaci\u00f3n.";
            case "Recording too short. Hold a little longer." -> "Grabaci\u00f3n demasiado corta. Mant\u00e9n pulsado un poco m\u00e1s.";
            case "Could not play audio. Check your audio device and tap again." -> "No se pudo reproducir. Comprueba tu dispositivo de audio y toca de nuevo.";
            case "Could not decode the recording. Tap again." -> "No se pudo decodificar la grabaci\u00f3n. Toca de nuevo.";
            case "Download failed. Tap again." -> "Descarga fallida. Toca de nuevo.";
            case "Voice upload was interrupted. Your recording is saved; retry." -> "Carga de voz interrumpida. Grabaci\u00f3n guardada; reintenta.";
            case "Voice download timed out. Tap again." -> "La descarga de voz agot\u00f3 el tiempo. Toca de nuevo.";
            case "Audio device is not responding. Try again." -> "El dispositivo de audio no responde. Reintenta.";
            case "Microphone is not responding. Try again." -> "El micr\u00f3fono no responde. Reintenta.";
            case "Audio device is busy. Wait a moment and retry." -> "El dispositivo de audio est\u00e1 ocupado. Espera y reintenta.";
            case "No new activity" -> "Sin actividad nueva";
            case "Unmute" -> "Activar sonido";
            case "Mute" -> "Silenciar";
            case "Tap to retry" -> "Toca para reintentar";
            // Group-info labels. `" members"` here and `" members · group info"` a little lower
            // are separate fragments. With 5 in front they give `"5 miembros"` and `"5 miembros ·
            // información del grupo"` respectively.
            case "New group" -> "Nuevo grupo";
            case "Group info" -> "Informaci\u00f3n del grupo";
            case "Create" -> "Crear";
            case "You are no longer a member" -> "Ya no eres miembro";
            case "A name. A shared conversation." -> "Un nombre. Una conversaci\u00f3n compartida.";
            case "Change photo" -> "Cambiar foto";
            case " members" -> " miembros";
            case "Group name" -> "Nombre del grupo";
            case "ADD MEMBER" -> "A\u00d1ADIR MIEMBRO";
            case "MEMBERS" -> "MIEMBROS";
            case "No contacts to add" -> "No hay contactos para a\u00f1adir";
            case "Add contacts in Messages > Requests." -> "A\u00f1ade contactos en Mensajes > Solicitudes.";
            case "Admin" -> "Administrador";
            case "You \u00b7 Admin" -> "T\u00fa \u00b7 Administrador";
            case "Only selected contacts will be added." -> "Solo se a\u00f1adir\u00e1n los contactos seleccionados.";
            case "Leave group" -> "Salir del grupo";
            case "Creating\u2026" -> "Creando\u2026";
            case "Leave this group?" -> "\u00bfSalir de este grupo?";
            case "Remove this member?" -> "\u00bfEliminar a este miembro?";
            case "Access to group history will end." -> "Perder\u00e1s el acceso al historial del grupo.";
            case "The next member becomes admin." -> "El siguiente miembro ser\u00e1 administrador.";
            case "Yes, continue" -> "S\u00ed, continuar";
            case "Enter a valid group name." -> "Introduce un nombre de grupo v\u00e1lido.";
            case "Select at least one contact." -> "Selecciona al menos un contacto.";
            case "This group is unavailable" -> "Este grupo no est\u00e1 disponible";
            case " members \u00b7 group info" -> " miembros \u00b7 informaci\u00f3n del grupo";
            case "Your conversation starts here" -> "Tu conversaci\u00f3n empieza aqu\u00ed";
            case "Say hello to your group." -> "Saluda a tu grupo.";
            case "Loading photo\u2026" -> "Cargando foto\u2026";
            case " photos \u00b7 scroll" -> " fotos \u00b7 desplazar";
            case "Add a caption (optional)" -> "A\u00f1adir descripci\u00f3n (opcional)";
            case "Set group photo" -> "Establecer foto del grupo";
            case "Could not prepare photo." -> "No se pudo preparar la foto.";
            case "My posts" -> "Mis publicaciones";
            // The limit of 50 is literal text in this key, in `"Profile full (50 posts)..."` and
            // in `"You have 50 active posts..."`, as well as in their outputs. The lookup does no
            // number formatting, so a different limit needs new keys and new outputs in every one
            // of these cases.
            case "50 active posts per app. Archives are private." -> "50 publicaciones activas por app. El archivo es privado.";
            case "Archive" -> "Archivar";
            case "Restore" -> "Restaurar";
            // Upper-case recording states map to upper-case Spanish. `"VOICE NOTE"` and `"Voice
            // note"` are separate keys because matching is case-sensitive.
            case "Voice note" -> "Nota de voz";
            case "RECORDING" -> "GRABANDO";
            case "PREPARING" -> "PREPARANDO";
            case "VOICE NOTE" -> "NOTA DE VOZ";
            case "READY TO RECORD" -> "LISTO PARA GRABAR";
            case "Release to finish" -> "Suelta para terminar";
            case "Preparing your voice note" -> "Preparando tu nota de voz";
            case "Listen before sending" -> "Escucha antes de enviar";
            // Two different English keys, `"Touch and hold to record"` and `"Hold to record"`,
            // produce the identical Spanish string. The output alone cannot tell which key
            // produced it.
            case "Touch and hold to record" -> "Mant\u00e9n pulsado para grabar";
            case "Hold to record" -> "Mant\u00e9n pulsado para grabar";
            case "Stop" -> "Detener";
            case "Listen" -> "Escuchar";
            case "Search players" -> "Buscar jugadores";
            // Technical terms such as `"UUID"` pass through untranslated inside the Spanish
            // sentence.
            case "Search name or UUID" -> "Buscar nombre o UUID";
            case "Access denied" -> "Acceso denegado";
            case "Manage your community" -> "Gestiona tu comunidad";
            case "PLAYERS" -> "JUGADORES";
            case "RESTRICTED" -> "RESTRINGIDOS";
            case "Find" -> "Buscar";
            case "Updating\u2026" -> "Actualizando\u2026";
            case "Select to manage" -> "Selecciona para gestionar";
            case "Loading players" -> "Cargando jugadores";
            case "Search by name or UUID" -> "Busca por nombre o UUID";
            case "Player management" -> "Gesti\u00f3n de jugadores";
            case "APP ACCESS" -> "ACCESO A APPS";
            // `"Banned"` and `"Ban"`/`"Unban"` use the same Spanish words as the block actions
            // elsewhere (`"Bloqueado"`, `"Bloquear"`, `"Desbloquear"`). `"Locked"` and `"Blocked"`
            // also map to `"Bloqueado"`, so several English states look identical on screen in
            // Spanish.
            case "Banned" -> "Bloqueado";
            case "Allowed" -> "Permitido";
            case "Unban" -> "Desbloquear";
            case "Protected" -> "Protegido";
            case "Ban" -> "Bloquear";
            case "Panel access" -> "Acceso al panel";
            // `"OP"` stays as written in both this output and `"Only OP can change assignments"`.
            // Only the surrounding words are translated.
            case "OP is managed by the server" -> "El servidor gestiona los OP";
            case "Moderator \u00b7 manages app bans" -> "Moderador \u00b7 gestiona bloqueos de apps";
            case "Player \u00b7 no panel access" -> "Jugador \u00b7 sin acceso al panel";
            case "Remove moderator" -> "Quitar moderador";
            case "Appoint moderator" -> "Nombrar moderador";
            case "Only OP can change assignments" -> "Solo los OP pueden cambiar cargos";
            case "Back to players" -> "Volver a jugadores";
            case "Waiting for the server\u2026" -> "Esperando al servidor\u2026";
            case "Changes saved" -> "Cambios guardados";
            case "Details changed. Review and try again." -> "Los datos cambiaron. Rev\u00edsalos y reintenta.";
            case "Denied. Check your permissions." -> "Denegado. Comprueba tus permisos.";
            case "Player not found. Refresh the list." -> "Jugador no encontrado. Actualiza la lista.";
            case "No response. Refresh to check the result." -> "Sin respuesta. Actualiza para comprobar el resultado.";
            case "Permissions synced with the server" -> "Permisos sincronizados con el servidor";
            case "Unable to complete. Try again." -> "No se pudo completar. Reintenta.";
            case "Apply this change to this player?" -> "\u00bfAplicar este cambio al jugador?";
            case "Apply" -> "Aplicar";
            case "Moderator" -> "Moderador";
            case "Checking access" -> "Comprobando acceso";
            // The Spanish adds `"en esta app"`, so this output says more than a word-for-word
            // rendering of `"You are banned"` would.
            case "You are banned" -> "Est\u00e1s bloqueado en esta app";
            case "Talk to an admin." -> "Habla con un administrador.";
            case "Back to home" -> "Volver al inicio";
            case "Your following feed is empty" -> "Tu feed de seguidos est\u00e1 vac\u00edo";
            case "Posts from people you follow appear here" -> "Aqu\u00ed aparecen publicaciones de quienes sigues";
            case "You won" -> "Has ganado";
            case "Hold to ear" -> "Llevar a la oreja";
            case "Search apps" -> "Buscar apps";
            case "Clear Night" -> "Noche despejada";
            case "Change PIN" -> "Cambiar PIN";
            case "Add contact" -> "A\u00f1adir contacto";
            case "Search conversations" -> "Buscar conversaciones";
            case "Phone Model" -> "Modelo de tel\u00e9fono";
            case "Your phone. A new look." -> "Tu tel\u00e9fono. Un nuevo estilo.";
            // Music-import labels and errors. The limits shown to the user, `"7 minutes"` here and
            // 50 MB and OGG/WAV further down, are fixed strings in both languages rather than
            // values read at run time.
            case "Add Music" -> "A\u00f1adir m\u00fasica";
            case "Add your own music" -> "A\u00f1ade tu propia m\u00fasica";
            case "Choose an audio file from your device" -> "Elige un archivo de audio de tu dispositivo";
            case "File requirements" -> "Requisitos del archivo";
            case "Supported types" -> "Tipos admitidos";
            case "Maximum file size" -> "Tama\u00f1o m\u00e1ximo";
            case "Maximum duration" -> "Duraci\u00f3n m\u00e1xima";
            case "7 minutes" -> "7 minutos";
            case "Audio channels" -> "Canales de audio";
            case "Mono or stereo" -> "Mono o est\u00e9reo";
            case "Choose music from files" -> "Elegir m\u00fasica de archivos";
            case "The selected file stays on this device" -> "El archivo elegido se guarda en este dispositivo";
            case "Choose a music file" -> "Elegir un archivo de m\u00fasica";
            case "Could not open the file picker" -> "No se pudo abrir el selector de archivos";
            case "The file could not be read" -> "No se pudo leer el archivo";
            case "Track added" -> "Pista a\u00f1adida";
            case "Could not add the track" -> "No se pudo a\u00f1adir la pista";
            // File-format names are copied unchanged into the Spanish sentence.
            case "Only OGG and WAV are supported" -> "Solo se admiten OGG y WAV";
            case "The file is larger than 50 MB" -> "El archivo supera los 50 MB";
            case "The audio is too long to process" -> "El audio es demasiado largo";
            case "The audio file is invalid or unsupported" -> "Archivo de audio no v\u00e1lido o no admitido";
            case "The track could not be copied to the library" -> "No se pudo copiar la pista a la biblioteca";
            case "Favorites" -> "Favoritos";
            case "Songs" -> "Canciones";
            case "Songs you like" -> "Canciones que te gustan";
            case " favorites" -> " favoritos";
            case "No favorites yet" -> "A\u00fan no hay favoritos";
            case "Songs you heart will appear here" -> "Aqu\u00ed aparecen las canciones que marcas con un coraz\u00f3n";
            // The English `"Passcode"` is rendered as `"PIN"` in these cases but as `"código"` in
            // the setup cases further down (for example `"Create Passcode"` becomes `"Crear
            // código"`). Each key's wording is fixed by its own case.
            case "New Passcode" -> "Nuevo PIN";
            case "Passcode Changed" -> "PIN cambiado";
            case "Choose a new 4-digit PIN" -> "Elige un nuevo PIN de 4 d\u00edgitos";
            case "Contacts and messages were kept" -> "Contactos y mensajes conservados";
            case "Minecraft account and device preferences" -> "Cuenta de Minecraft y preferencias del dispositivo";
            case "MPhone account" -> "Cuenta de MPhone";
            case "No matching settings" -> "No hay ajustes coincidentes";
            case "Lock" -> "Bloqueo";
            case "Both" -> "Ambos";
            case "Built-in" -> "Integrados";
            case "My Photos" -> "Mis fotos";
            case "Applied" -> "Aplicado";
            case "YouTube browser could not start" -> "No se pudo iniciar el navegador de YouTube";
            case "Preparing YouTube..." -> "Preparando YouTube...";
            case "MCEF is required for YouTube" -> "YouTube requiere MCEF";
            case "MCEF is completely optional." -> "MCEF es completamente opcional.";
            case "All other phone features keep working without it." -> "Las dem\u00e1s funciones del tel\u00e9fono siguen funcionando sin \u00e9l.";
            // Marketplace category and status words. `"Cars"` becomes the broader `"Vehículos"`,
            // and the category error sentence further down uses the same word, so the two stay
            // aligned.
            case "Market" -> "Mercado";
            case "My listings" -> "Mis anuncios";
            case "\u2194 Trade" -> "\u2194 Intercambio";
            case "Cars" -> "Veh\u00edculos";
            case "Houses" -> "Casas";
            case "Items" -> "Objetos";
            case "Active" -> "Activo";
            case "Sold" -> "Vendido";
            case "Expired" -> "Caducado";
            case "Unavailable" -> "No disponible";
            case "Review" -> "En revisi\u00f3n";
            // The key and output both end with a colon and a space, so a listing title written
            // after the lookup result follows naturally.
            case "Hi, I'm interested in your Marketplace listing: " -> "Hola, me interesa tu anuncio de Marketplace: ";
            case "Listing published" -> "Anuncio publicado";
            case "Listing updated" -> "Anuncio actualizado";
            case "Listing removed" -> "Anuncio eliminado";
            case "Purchase successful. Receipt saved." -> "Compra completada. Recibo guardado.";
            case "Insufficient Funds" -> "Fondos insuficientes";
            case "Listing changed. Review the new details." -> "El anuncio cambi\u00f3. Revisa los detalles.";
            case "You cannot buy your own listing." -> "No puedes comprar tu propio anuncio.";
            case "This listing is no longer available." -> "Este anuncio ya no est\u00e1 disponible.";
            case "Contact the seller to arrange this sale." -> "Contacta al vendedor para acordar la venta.";
            case "Payment needs server review. Do not pay again." -> "El pago requiere revisi\u00f3n del servidor. No pagues de nuevo.";
            case "Could not save. Check Purchases before retrying." -> "No se pudo guardar. Comprueba tus compras antes de reintentar.";
            // Numbers inside validation messages (64 characters here) are literal text. They must
            // be edited in both the key and the output if the English message changes.
            case "Enter a title (up to 64 characters)." -> "Introduce un t\u00edtulo de hasta 64 caracteres.";
            case "Description or location is too long." -> "La descripci\u00f3n o ubicaci\u00f3n es demasiado larga.";
            case "Enter a valid non-negative whole amount." -> "Introduce un entero v\u00e1lido no negativo.";
            case "Select an available Bank currency." -> "Selecciona una moneda disponible del banco.";
            case "Check your category and minimum/maximum price." -> "Comprueba la categor\u00eda y los precios m\u00ednimo y m\u00e1ximo.";
            case "Choose Cars, Houses, Items or Others." -> "Elige Veh\u00edculos, Casas, Objetos u Otros.";
            case "Remove formatting/control characters from the text." -> "Elimina los caracteres de formato y control del texto.";
            // The key writes `"1,000"` and the output writes `"1.000"`, following the Spanish
            // thousands separator. Both are plain text: no number is parsed or formatted, so the
            // two strings simply have to agree by hand.
            case "Favorite limit reached (1,000). Remove a saved listing." -> "L\u00edmite de favoritos alcanzado (1.000). Quita un anuncio guardado.";
            case "Photo unavailable or photo limit reached." -> "Foto no disponible o l\u00edmite de fotos alcanzado.";
            case "Active listing limit reached (50)." -> "L\u00edmite de anuncios activos alcanzado (50).";
            case "Messaging this seller is blocked." -> "Los mensajes a este vendedor est\u00e1n bloqueados.";
            case "You cannot change this listing." -> "No puedes modificar este anuncio.";
            case "Please wait a moment and try again." -> "Espera un momento y reintenta.";
            case "Bank account unavailable. Open Bank." -> "Cuenta bancaria no disponible. Abre el banco.";
            case "Choose a currency for price filters." -> "Elige una moneda para filtrar precios.";
            case "Request failed. Refresh and try again." -> "Solicitud fallida. Actualiza y reintenta.";
            case "Listing title" -> "T\u00edtulo del anuncio";
            case "Describe what you are selling\u2026" -> "Describe lo que vendes\u2026";
            case "Location (optional)" -> "Ubicaci\u00f3n (opcional)";
            case "Photo upload timed out. Select it again." -> "La carga de la foto agot\u00f3 el tiempo. Selecci\u00f3nala de nuevo.";
            case "No reply yet. Check the same listing request." -> "A\u00fan sin respuesta. Comprueba la misma solicitud de anuncio.";
            case "Post a listing" -> "Publicar un anuncio";
            case "Edit listing" -> "Editar anuncio";
            case "Find a buyer on your server" -> "Encuentra un comprador en tu servidor";
            case "LISTING INFORMATION" -> "DATOS DEL ANUNCIO";
            case "\u2194 ITEM TRADING" -> "\u2194 INTERCAMBIO DE OBJETOS";
            case "Describe the items you want. Players send offers; the trade completes when both approve." -> "Describe los objetos que buscas. Los jugadores env\u00edan ofertas; ambos deben aprobar el intercambio.";
            case "No Bank account required." -> "No requiere cuenta bancaria.";
            case "PRICE & CURRENCY" -> "PRECIO Y MONEDA";
            case "Open Bank" -> "Abrir banco";
            case "Enter a whole amount" -> "Introduce un importe entero";
            // Price wording. `"Enter a whole amount"` and `"Enter a valid non-negative whole
            // amount."` are separate keys with different outputs, since one is a hint and the
            // other an error sentence.
            case "Price is in the smallest currency unit." -> "El precio usa la unidad monetaria m\u00e1s peque\u00f1a.";
            case "DESCRIPTION & LOCATION" -> "DESCRIPCI\u00d3N Y UBICACI\u00d3N";
            // The lone ellipsis maps to itself, which is the same string the default branch would
            // return. Removing this case would not change the result.
            case "\u2026" -> "\u2026";
            case "Choose from Gallery \u00b7 tap to remove" -> "Elegir de Galer\u00eda \u00b7 toca para quitar";
            case "\u2194 Item trades available" -> "\u2194 Intercambio de objetos disponible";
            case "Contact the seller to arrange a sale" -> "Contacta al vendedor para acordar la venta";
            case "Players can send trade requests on item listings." -> "Los jugadores pueden pedir intercambios en anuncios de objetos.";
            case "Publish when your listing is ready." -> "Publica cuando tu anuncio est\u00e9 listo.";
            case "Check request" -> "Comprobar solicitud";
            case "Publish listing" -> "Publicar anuncio";
            case "Save changes" -> "Guardar cambios";
            case "Minimum" -> "M\u00ednimo";
            case "Maximum" -> "M\u00e1ximo";
            case "Filters" -> "Filtros";
            case "Find exactly what you need" -> "Encuentra justo lo que necesitas";
            case "CATEGORY" -> "CATEGOR\u00cdA";
            case "\u2194 TRADE LISTINGS" -> "\u2194 ANUNCIOS DE INTERCAMBIO";
            case "Item listings use mutual trade offers." -> "Los anuncios de objetos usan ofertas de intercambio mutuas.";
            case "PRICE RANGE" -> "RANGO DE PRECIOS";
            case "Currency: All" -> "Moneda: Todas";
            case "SORT BY" -> "ORDENAR POR";
            case "Newest" -> "M\u00e1s recientes";
            case "Oldest" -> "M\u00e1s antiguos";
            case "Lowest price" -> "Menor precio";
            case "Highest price" -> "Mayor precio";
            case "Most viewed" -> "M\u00e1s vistos";
            case "Favorites only" -> "Solo favoritos";
            case "Apply filters" -> "Aplicar filtros";
            case "Listing details" -> "Detalles del anuncio";
            case "A closer look at your next find" -> "Descubre tu pr\u00f3ximo hallazgo";
            case "Loading listing" -> "Cargando anuncio";
            case "If this listing is unavailable, return to the market and try again." -> "Si el anuncio no est\u00e1 disponible, vuelve al mercado y reintenta.";
            case "SELLER" -> "VENDEDOR";
            case "Location not provided" -> "Ubicaci\u00f3n no indicada";
            case "DESCRIPTION" -> "DESCRIPCI\u00d3N";
            case "Send a trade request. Both players must be online." -> "Env\u00eda una solicitud de intercambio. Ambos deben estar conectados.";
            case "Edit" -> "Editar";
            case "Pause" -> "Pausar";
            case "Relist" -> "Republicar";
            case "Payment locked for server review." -> "Pago bloqueado para revisi\u00f3n del servidor.";
            case "Only you can manage this listing." -> "Solo t\u00fa puedes gestionar este anuncio.";
            case "\u2665 Saved" -> "\u2665 Guardado";
            case "Message seller" -> "Enviar mensaje al vendedor";
            case "\u2194 Send Trade" -> "\u2194 Proponer intercambio";
            case "Message the seller to arrange this sale." -> "Escribe al vendedor para acordar la venta.";
            case "Your Marketplace" -> "Tu Marketplace";
            case "Your listings, purchases and saved finds" -> "Tus anuncios, compras y favoritos";
            case "MARKETPLACE ACCOUNT" -> "CUENTA DE MARKETPLACE";
            case "Purchases" -> "Compras";
            case "My trades" -> "Mis intercambios";
            case "Your first find is waiting" -> "Tu primer hallazgo te espera";
            case "Your purchases and sales will appear here." -> "Tus compras y ventas aparecer\u00e1n aqu\u00ed.";
            // `"Bought from "` and `"Sold to "` end in a space so that a player name can follow.
            // The outputs keep that trailing space.
            case "Bought from " -> "Comprado a ";
            case "Sold to " -> "Vendido a ";
            case "Mark notifications read" -> "Marcar notificaciones como le\u00eddas";
            case "Search listings\u2026" -> "Buscar anuncios\u2026";
            case "Your server's market \u00b7 Buy, sell, explore" -> "El mercado de tu servidor \u00b7 Compra, vende, explora";
            case "WALLET" -> "CARTERA";
            case "Filter" -> "Filtrar";
            case "Loading listings\u2026" -> "Cargando anuncios\u2026";
            case "No listings found" -> "No se encontraron anuncios";
            case "Try a different category or filter. You can post the first listing." -> "Prueba otra categor\u00eda o filtro. Puedes publicar el primer anuncio.";
            case "+ Post a listing" -> "+ Publicar anuncio";
            case " listings" -> " anuncios";
            case "NEW" -> "NUEVO";
            case "Manage" -> "Gestionar";
            // Trade-flow messages. Many are near-duplicates with different endings, such as
            // `"Trade complete..."` versus `"Trade ended..."`. Each full sentence is its own entry
            // and maps to its own Spanish.
            case "Trade chat" -> "Chat de intercambio";
            case "Discuss your trade here." -> "Habla de tu intercambio aqu\u00ed.";
            case "Waiting\u2026" -> "Esperando\u2026";
            case "Trade request sent." -> "Solicitud de intercambio enviada.";
            case "Trade opened. Add your items." -> "Intercambio abierto. A\u00f1ade tus objetos.";
            case "Offer changed. Approvals reset." -> "Oferta modificada. Aprobaciones restablecidas.";
            case "Approved. Waiting for the other player." -> "Aprobado. Esperando al otro jugador.";
            case "Trade complete. Items are delivered automatically." -> "Intercambio completado. Los objetos se entregan autom\u00e1ticamente.";
            case "Trade cancelled. Items return to your inventory automatically." -> "Intercambio cancelado. Los objetos vuelven al inventario autom\u00e1ticamente.";
            case "You cannot trade the phone you are using." -> "No puedes intercambiar el tel\u00e9fono que est\u00e1s usando.";
            case "Item delivered to your inventory." -> "Objeto entregado a tu inventario.";
            case "Inventory full. Your item remains safely stored." -> "Inventario lleno. Tu objeto sigue guardado de forma segura.";
            case "Offer or inventory changed. Refresh and select again." -> "La oferta o inventario cambi\u00f3. Actualiza y selecciona de nuevo.";
            case "One player already has an open trade." -> "Un jugador ya tiene un intercambio abierto.";
            case "The other player must be online and have a phone." -> "El otro jugador debe estar conectado y tener un tel\u00e9fono.";
            case "Trading is available for item listings only." -> "Solo se pueden intercambiar anuncios de objetos.";
            // The stack limit of 8 appears only as text in this key and its output. Like the other
            // limits in this table, nothing here reads it from a constant.
            case "You can offer up to 8 item stacks." -> "Puedes ofrecer hasta 8 pilas de objetos.";
            case "Make inventory space for your waiting items." -> "Libera espacio en el inventario para tus objetos pendientes.";
            case "This item's data is too large to trade." -> "Los datos de este objeto son demasiado grandes para intercambiarlo.";
            case "The item's mod is unavailable. Custody is retained." -> "El mod del objeto no est\u00e1 disponible. Se conserva su custodia.";
            case "Trade storage needs verification. Custody journal retained; contact an admin." -> "El registro de intercambio necesita revisi\u00f3n. Objetos conservados; contacta a un administrador.";
            case "Trade ended. Returns arrive in your inventory automatically." -> "Intercambio terminado. Las devoluciones llegan al inventario autom\u00e1ticamente.";
            case "Direct Sell was removed. Send a trade request." -> "La venta directa se elimin\u00f3. Env\u00eda una solicitud de intercambio.";
            case "Trade request failed. Refresh." -> "La solicitud de intercambio fall\u00f3. Actualiza.";
            case "Message reply delayed. Check the conversation." -> "Respuesta de mensaje demorada. Comprueba la conversaci\u00f3n.";
            case "Reply delayed. Refresh and check the current trade." -> "Respuesta demorada. Actualiza y comprueba el intercambio actual.";
            case "Trade" -> "Intercambio";
            case "Marketplace \u00b7 secure item trading" -> "Marketplace \u00b7 intercambio seguro de objetos";
            case "Auto delivery" -> "Entrega autom\u00e1tica";
            case "Your offer" -> "Tu oferta";
            // `" · offer"` is a suffix fragment. A name in front, such as `"Steve"`, reads `"Steve
            // · oferta"`.
            case " \u00b7 offer" -> " \u00b7 oferta";
            case "SELECT FROM YOUR INVENTORY" -> "ELIGE DE TU INVENTARIO";
            case "Tap your own offer to return an item." -> "Toca tu oferta para recuperar un objeto.";
            case "Changing an offer resets both approvals." -> "Modificar una oferta restablece ambas aprobaciones.";
            case "Working\u2026" -> "Procesando\u2026";
            case "Withdraw approval" -> "Retirar aprobaci\u00f3n";
            case "Approve" -> "Aprobar";
            case "Cancel trade" -> "Cancelar intercambio";
            case "\u2713 Ready" -> "\u2713 Listo";
            case "Waiting" -> "Esperando";
            case "This player wants to trade items with you." -> "Este jugador quiere intercambiar objetos contigo.";
            case "Request sent. Waiting for the player to accept." -> "Solicitud enviada. Esperando que el jugador acepte.";
            case "Accept trade" -> "Aceptar intercambio";
            case "Cancel request" -> "Cancelar solicitud";
            case "Trade completed" -> "Intercambio completado";
            case "Start a new trade" -> "Iniciar otro intercambio";
            case "Tap Send Trade on an item listing. Both players must be online." -> "Toca Proponer intercambio en un anuncio de objetos. Ambos deben estar conectados.";
            case "Automatic delivery" -> "Entrega autom\u00e1tica";
            case "Items go straight to your inventory. Make room if it is full; offline returns arrive on login." -> "Los objetos llegan al inventario. Libera espacio si est\u00e1 lleno; las devoluciones llegan al conectarte.";
            case "No items waiting" -> "No hay objetos pendientes";
            case "Auto" -> "Autom\u00e1tico";
            case "ADD TO OFFER" -> "A\u00d1ADIR A LA OFERTA";
            case "Select all" -> "Seleccionar todo";
            case "Add item" -> "A\u00f1adir objeto";
            case "Added items remain in server custody until the trade ends." -> "Los objetos a\u00f1adidos quedan bajo custodia del servidor hasta terminar el intercambio.";
            case "Are you sure?" -> "\u00bfEst\u00e1s seguro?";
            // `"YOU GIVE"` and `"YOU RECEIVE"` become single Spanish verbs, `"ENTREGAS"` and
            // `"RECIBES"`, so the translated headers are shorter than the English.
            case "YOU GIVE" -> "ENTREGAS";
            case "No items" -> "Ning\u00fan objeto";
            case "YOU RECEIVE" -> "RECIBES";
            case "Offer changed. Go back and review it." -> "La oferta cambi\u00f3. Vuelve y rev\u00edsala.";
            case "You will give these items without receiving anything." -> "Entregar\u00e1s estos objetos sin recibir nada.";
            case "The trade completes when both players approve." -> "El intercambio termina cuando ambos jugadores aprueban.";
            case "Yes, approve" -> "S\u00ed, aprobar";
            case "Go back" -> "Volver";
            case "Saving..." -> "Guardando\u2026";
            case "ACTIVE" -> "ACTIVO";
            case "SOLD" -> "VENDIDO";
            case "PURCHASES" -> "COMPRAS";
            case "AUTOMATIC DELIVERY" -> "ENTREGA AUTOM\u00c1TICA";
            // This bullet-separated profile subtitle has a middle-dot variant further down. The
            // two separators are different characters, so each needs its own case, and each output
            // keeps its own separator.
            case "Minecraft player \u2022 X user" -> "Jugador de Minecraft \u2022 usuario de X";
            case "Start a conversation" -> "Inicia una conversaci\u00f3n";
            case "Photo" -> "Foto";
            case "Location" -> "Ubicaci\u00f3n";
            case "Lumi post" -> "Publicaci\u00f3n de Lumi";
            case "Lumi user" -> "Usuario de Lumi";
            case "X Profile" -> "Perfil de X";
            case "Profile" -> "Perfil";
            case "Player" -> "Jugador";
            case "Edit profile" -> "Editar perfil";
            case "Following" -> "Siguiendo";
            case "Requested" -> "Solicitado";
            case "Follow" -> "Seguir";
            case "\u25a3 Joined " -> "\u25a3 Se uni\u00f3 en ";
            // Reached both when `en` is `""` and when it was null, since `safeEn` maps null to
            // `""`. The default branch would also return `""`, so this case only makes that
            // outcome explicit.
            case "" -> "";
            case "Followers" -> "Seguidores";
            case "No posts yet" -> "A\u00fan no hay publicaciones";
            case "No content in this tab yet" -> "A\u00fan no hay contenido en esta pesta\u00f1a";
            case "Delete" -> "Eliminar";
            case "Delete post?" -> "\u00bfEliminar publicaci\u00f3n?";
            case "This action cannot be undone." -> "Esta acci\u00f3n no se puede deshacer.";
            case "Cancel" -> "Cancelar";
            case "Write. Share. Connect." -> "Escribe. Comparte. Conecta.";
            case "\u25a3  Photo" -> "\u25a3  Foto";
            case "\u25a3  Photo added" -> "\u25a3  Foto a\u00f1adida";
            // `"Post"` has two Spanish renderings. When `safeTr` equals `"Gönder"` the verb
            // `"Publicar"` is returned. Any other `tr`, including null or `""`, gives the noun
            // `"Publicación"`. For example, `text("Gönder", "Post")` returns `"Publicar"`.
            case "Post" -> "G\u00f6nder".equals(safeTr) ? "Publicar" : "Publicaci\u00f3n";
            case "What is happening?" -> "\u00bfQu\u00e9 est\u00e1 pasando?";
            case "Explore" -> "Explorar";
            // The `tr` check selects the Spanish infinitive `"Buscar…"` when `safeTr` is exactly
            // `"Nick ile oyuncu ara"`, and the imperative `"Busca…"` otherwise. Only the first
            // word changes.
            case "Search players by nickname" -> "Nick ile oyuncu ara".equals(safeTr) ? "Buscar jugadores por apodo" : "Busca jugadores por apodo";
            case "Incoming " -> "Entrantes ";
            case "Sent " -> "Enviadas ";
            case "Accept" -> "Aceptar";
            case "Decline" -> "Rechazar";
            case "Pending: " -> "Pendiente: ";
            case "No follow requests" -> "No hay solicitudes de seguimiento";
            case "Pending" -> "Pendiente";
            case "Notifications" -> "Notificaciones";
            case " wants to follow you" -> " quiere seguirte";
            case "Show more" -> "Mostrar m\u00e1s";
            case "\u25c6 Saved" -> "\u25c6 Guardado";
            case "\u25c7 Save" -> "\u25c7 Guardar";
            case "Photo not found" -> "No se encontr\u00f3 la foto";
            case "Add a photo to the post" -> "A\u00f1ade una foto a la publicaci\u00f3n";
            case "Choose from gallery or take a photo now" -> "Elige de la galer\u00eda o toma una foto ahora";
            case "No photos in gallery" -> "No hay fotos en la galer\u00eda";
            case "\u25c9  Open camera" -> "\u25c9  Abrir c\u00e1mara";
            case "\u25a3  Add selected" -> "\u25a3  A\u00f1adir seleccionada";
            case "now" -> "ahora";
            // The key ends in two spaces and so does the output. Text placed after it keeps the
            // same gap in both languages.
            case "TARGET  " -> "OBJETIVO  ";
            case " blocks" -> " bloques";
            case "CURRENT POSITION" -> "POSICI\u00d3N ACTUAL";
            case "Replies" -> "Respuestas";
            case "\u25cb Reply" -> "\u25cb Responder";
            case "Send your reply" -> "Env\u00eda tu respuesta";
            case "Reply" -> "Responder";
            // Two keys that differ only in the letter case of `"profile"` both appear, because
            // case-sensitive matching would otherwise leave one form untranslated. Both map to the
            // same output.
            case "BlockPost Profile" -> "Perfil de BlockPost";
            case "BlockPost profile" -> "Perfil de BlockPost";
            case "Change avatar and cover photo" -> "Cambiar avatar y foto de portada";
            case "Bio" -> "Biograf\u00eda";
            case "Tell people about yourself..." -> "Cu\u00e9ntales algo sobre ti...";
            case "Save" -> "Guardar";
            case "Choose one of the gallery buttons above" -> "Elige uno de los botones de galer\u00eda de arriba";
            case "Click a photo" -> "Haz clic en una foto";
            case "No photos found in gallery" -> "No se encontraron fotos en la galer\u00eda";
            case "Select" -> "Seleccionar";
            // App names. `"Social"` and `"Chat"` map to identical strings, which the default
            // branch would also return. Listing them makes the full set of app names visible in
            // one place without changing results.
            case "Messages" -> "Mensajes";
            case "Contacts" -> "Contactos";
            case "Journal" -> "Diario";
            case "Calculator" -> "Calculadora";
            case "Tasks" -> "Tareas";
            case "Notes" -> "Notas";
            case "Music" -> "M\u00fasica";
            case "Calendar" -> "Calendario";
            case "Clock" -> "Reloj";
            case "Camera" -> "C\u00e1mara";
            case "Gallery" -> "Galer\u00eda";
            case "Evidence" -> "Pruebas";
            case "Store" -> "Tienda";
            case "Bank" -> "Banco";
            case "Codex" -> "C\u00f3dice";
            case "Forums" -> "Foros";
            case "News" -> "Noticias";
            case "Settings" -> "Ajustes";
            case "Phone" -> "Tel\u00e9fono";
            case "Social" -> "Social";
            case "Chat" -> "Chat";
            case "GPS Location - " -> "Ubicaci\u00f3n GPS - ";
            case "World" -> "Mundo";
            case "All Apps" -> "Todas las apps";
            case "Classic" -> "Cl\u00e1sico";
            case "Off" -> "Desactivado";
            case "min" -> "min";
            case "MPhone Video" -> "MPhone V\u00eddeo";
            case "MPhone Audio" -> "MPhone Audio";
            case "Unknown" -> "Desconocido";
            case "Incoming video call" -> "Videollamada entrante";
            case "Incoming call" -> "Llamada entrante";
            // `" seconds"` carries a leading space for a number in front. `"30"` followed by this
            // fragment reads `"30 segundos"`.
            case " seconds" -> " segundos";
            case "Voice call" -> "Llamada de voz";
            case "Video call" -> "Videollamada";
            case "Camera off" -> "C\u00e1mara desactivada";
            case "X  Full screen" -> "X  Pantalla completa";
            case "Recents" -> "Recientes";
            case "Keypad" -> "Teclado";
            case "Voice" -> "Voz";
            case "No recent calls" -> "No hay llamadas recientes";
            case "Add contacts from Messages" -> "A\u00f1ade contactos desde Mensajes";
            // These fragments have one leading space. A version with two leading spaces appears
            // further down as separate keys with matching two-space outputs, so the spacing of the
            // joined text is preserved whichever variant is looked up.
            case " \u00b7 Online" -> " \u00b7 En l\u00ednea";
            case " \u00b7 Offline" -> " \u00b7 Sin conexi\u00f3n";
            case "4-digit number" -> "n\u00famero de 4 d\u00edgitos";
            case "Not in contacts" -> "No est\u00e1 en contactos";
            case "Add this player first" -> "A\u00f1ade primero a este jugador";
            case "This player is blocked" -> "Este jugador est\u00e1 bloqueado";
            case "Simple Voice Chat unavailable" -> "Simple Voice Chat no disponible";
            // Call-outcome words use feminine forms (`"Perdida"`, `"Rechazada"`, `"Cancelada"`,
            // `"Completada"`), agreeing with the Spanish feminine noun llamada. The lookup has no
            // context, so these forms are fixed per key.
            case "Missed" -> "Perdida";
            case "Declined" -> "Rechazada";
            case "No answer" -> "Sin respuesta";
            case "Busy" -> "Ocupado";
            case "Offline" -> "Sin conexi\u00f3n";
            case "Cancelled" -> "Cancelada";
            case "Interrupted" -> "Interrumpida";
            case "Completed" -> "Completada";
            case "MPhone Security" -> "Seguridad de MPhone";
            case "Create Passcode" -> "Crear c\u00f3digo";
            case "Confirm Passcode" -> "Confirmar c\u00f3digo";
            case "Passcode Saved" -> "C\u00f3digo guardado";
            case "Choose a 4-digit PIN" -> "Elige un PIN de 4 d\u00edgitos";
            case "Enter the same PIN again" -> "Introduce el mismo PIN de nuevo";
            case "Your MPhone is protected" -> "Tu MPhone est\u00e1 protegido";
            case "PINs did not match" -> "Los PIN no coinciden";
            case "Saved" -> "Kaydedildi".equals(safeTr) ? "Guardado" : "Guardados";
            case "Could not save PIN" -> "No se pudo guardar el PIN";
            case "Contact" -> "Contacto";
            case "Message" -> "Mensaje";
            case "Video" -> "V\u00eddeo";
            // `"Call"` yields the verb `"Llamar"` when `safeTr` is `"Ara"`, and otherwise the noun
            // `"Llamada"`. For example, `text("Ara", "Call")` returns `"Llamar"` and `text("",
            // "Call")` returns `"Llamada"`.
            case "Call" -> "Ara".equals(safeTr) ? "Llamar" : "Llamada";
            case "Remove from contacts" -> "Eliminar de contactos";
            case "Block player" -> "Bloquear jugador";
            case "Blocking removes the contact and stops calls/messages" -> "Bloquearlo elimina el contacto y detiene llamadas/mensajes";
            case "Photos" -> "Fotos";
            case "Saved to Photos" -> "Guardado en Fotos";
            case "No new notifications" -> "No hay notificaciones nuevas";
            case "You're all caught up" -> "Ya est\u00e1s al d\u00eda";
            case " more" -> " m\u00e1s";
            case "Front camera" -> "C\u00e1mara frontal";
            case "Back camera" -> "C\u00e1mara trasera";
            case "Front" -> "Frontal";
            // `"Back"` yields `"Trasera"` (rear, as for a camera) when `safeTr` is `"Arka"`, and
            // `"Atrás"` (go back) for every other `tr`. The neighbouring `"Back camera"` key
            // already has its own fixed output.
            case "Back" -> "Arka".equals(safeTr) ? "Trasera" : "Atr\u00e1s";
            case "Minimize" -> "Minimizar";
            case "Minimize video" -> "Minimizar v\u00eddeo";
            case "Call ended" -> "Llamada finalizada";
            case "Video calling\u2026" -> "Videollamando\u2026";
            case "Calling\u2026" -> "Llamando\u2026";
            case "Incoming voice call" -> "Llamada de voz entrante";
            case "Lumi DM" -> "DM de Lumi";
            case "Start a private Lumi chat" -> "Inicia un chat privado de Lumi";
            case "Lumi Post" -> "Publicaci\u00f3n de Lumi";
            case "Shared post could not be opened" -> "No se pudo abrir la publicaci\u00f3n compartida";
            case "Photo post" -> "Publicaci\u00f3n con foto";
            case "Open post \u203a" -> "Abrir publicaci\u00f3n \u203a";
            // Status labels with tick marks keep the ticks unchanged. `"Read ✓✓"` and `"Sent ✓"`
            // are different keys from the plain `"Read"` and `"Sent"` cases.
            case "Read \u2713\u2713" -> "Le\u00eddo \u2713\u2713";
            case "Sent \u2713" -> "Enviado \u2713";
            // A suffix fragment for a name in front. `"Steve"` plus this output reads `"Steve está
            // escribiendo…"`.
            case " is typing\u2026" -> " est\u00e1 escribiendo\u2026";
            case "Follow first to send a message" -> "Sigue primero para enviar un mensaje";
            case "Reply: " -> "Respuesta: ";
            case "Message\u2026" -> "Mensaje\u2026";
            case "Send Photo" -> "Enviar foto";
            case "Send selected photo" -> "Enviar foto seleccionada";
            // Bank labels. Lower-case keys such as `"currencies"` and `"contacts"` are distinct
            // from their capitalised forms and return lower-case Spanish.
            case "Account" -> "Cuenta";
            case "Transfer" -> "Transferencia";
            case "Connecting account" -> "Conectando cuenta";
            case "Not installed on the server" -> "No est\u00e1 instalado en el servidor";
            case "Account unavailable" -> "Cuenta no disponible";
            case "Refresh" -> "Actualizar";
            case "Connected" -> "Conectado";
            case "Available balance" -> "Saldo disponible";
            case "Currency" -> "Moneda";
            case "Send money" -> "Enviar dinero";
            case "Balances" -> "Saldos";
            case "currencies" -> "monedas";
            case "Recipient" -> "Destinatario";
            case "Select contact" -> "Seleccionar contacto";
            case "Online" -> "En l\u00ednea";
            case "Denomination" -> "Denominaci\u00f3n";
            case "Unit" -> "Unidad";
            case "Amount" -> "Cantidad";
            case "Available" -> "Disponible";
            case "Amount too large" -> "Cantidad demasiado grande";
            case "Insufficient" -> "Insuficiente";
            case "To send" -> "A enviar";
            case "Processing" -> "Procesando";
            case "Continue" -> "Continuar";
            case "Select recipient" -> "Seleccionar destinatario";
            case "Search contacts" -> "Buscar contactos";
            case "No contacts yet" -> "A\u00fan no hay contactos";
            case "No matching contacts" -> "No hay contactos coincidentes";
            case "contacts" -> "contactos";
            case "Confirm transfer" -> "Confirmar transferencia";
            case "Send" -> "Enviar";
            case "Recipient not found" -> "No se encontr\u00f3 el destinatario";
            case "Recipient is not a contact" -> "El destinatario no es un contacto";
            case "You cannot transfer to yourself" -> "No puedes transferirte dinero a ti mismo";
            case "Invalid amount" -> "Cantidad no v\u00e1lida";
            case "Amount is too large" -> "La cantidad es demasiado grande";
            case "Insufficient balance" -> "Saldo insuficiente";
            case "Bank account unavailable" -> "Cuenta bancaria no disponible";
            case "Lightman's Currency is unavailable" -> "Lightman's Currency no est\u00e1 disponible";
            case "Wait before trying again" -> "Espera antes de intentarlo de nuevo";
            case "This transfer was already processed" -> "Esta transferencia ya fue procesada";
            case "Verifying transfer result" -> "Verificando el resultado de la transferencia";
            case "Check balance before resending" -> "Comprueba el saldo antes de reenviar";
            case "The server did not respond" -> "El servidor no respondi\u00f3";
            case "Transfer could not be completed" -> "No se pudo completar la transferencia";
            case "Transfer complete" -> "Transferencia completada";
            case "Money received" -> "Dinero recibido";
            case "No followers yet" -> "A\u00fan no hay seguidores";
            case "Not following anyone yet" -> "A\u00fan no sigues a nadie";
            // `" of "` joins two numbers: `"3"`, this output and `"10"` read `"3 de 10"`. The
            // spaces on both sides are part of the key and must be present for a match.
            case " of " -> " de ";
            case "Photo unavailable" -> "Foto no disponible";
            case "Tap photo or back to close" -> "Toca la foto o Atr\u00e1s para cerrar";
            case "Post unavailable" -> "Publicaci\u00f3n no disponible";
            case "No comments yet" -> "A\u00fan no hay comentarios";
            case "Add a comment\u2026" -> "A\u00f1ade un comentario\u2026";
            case "Share in Lumi DM" -> "Compartir por DM de Lumi";
            case "Sent" -> "Enviado";
            case "Follow someone first to share posts" -> "Sigue primero a alguien para compartir publicaciones";
            case "Close" -> "Cerrar";
            case "It will also be permanently removed from your profile." -> "Tambi\u00e9n se eliminar\u00e1 permanentemente de tu perfil.";
            case "Note" -> "Nota";
            case "\u2039 Notes" -> "\u2039 Notas";
            case "New Note" -> "Nueva nota";
            case "Edit Note" -> "Editar nota";
            case "Title" -> "T\u00edtulo";
            case "Delete Note" -> "Eliminar nota";
            case "Write something\u2026" -> "Escribe algo\u2026";
            case "MINDER MATCH" -> "MATCH DE MINDER";
            case "IT'S A MATCH" -> "HAY MATCH";
            // `"You and "` and `" liked each other."` are looked up separately around a name. `"Tú
            // y "` + `"Steve"` + `" os habéis gustado."` gives a full sentence only if the pieces
            // are rejoined in the same order.
            case "You and " -> "T\u00fa y ";
            case " liked each other." -> " os hab\u00e9is gustado.";
            case "Send the first message and start chatting." -> "Env\u00eda el primer mensaje y empieza a chatear.";
            case "This match is no longer active" -> "Este match ya no est\u00e1 activo";
            case "Write a message\u2026" -> "Escribe un mensaje\u2026";
            case "Unblock" -> "Desbloquear";
            case "Block" -> "Bloquear";
            case "Back to matches" -> "Volver a los matches";
            case "Delete message" -> "Eliminar mensaje";
            case "Lumi Profile" -> "Perfil de Lumi";
            case "Blocked" -> "Bloqueado";
            case "Posts" -> "Publicaciones";
            // These calendar fragments end with a space so a number can follow. For example,
            // `"Minecraft Day "` + `"7"` becomes `"Día de Minecraft 7"`.
            case "Minecraft Month " -> "Mes de Minecraft ";
            case "Selected" -> "Seleccionado";
            case "Minecraft Day " -> "D\u00eda de Minecraft ";
            case "Today: Day " -> "Hoy: D\u00eda ";
            case "Score " -> "Puntuaci\u00f3n ";
            case "Best " -> "Mejor ";
            case "Restart" -> "Reiniciar";
            case "Jump" -> "Saltar";
            // `"Start"` yields `"Empezar"` when `safeTr` equals `"Başla"`, and `"Iniciar"`
            // otherwise. Both are Spanish infinitives, and only the verb chosen differs.
            case "Start" -> "Ba\u015fla".equals(safeTr) ? "Empezar" : "Iniciar";
            case "Press SPACE or tap the screen" -> "Pulsa ESPACIO o toca la pantalla";
            case "The Creeper caught you!" -> "\u00a1El Creeper te atrap\u00f3!";
            case "Run from the Creepers" -> "Huye de los Creepers";
            case "Time your jumps carefully" -> "Calcula bien tus saltos";
            case "Game Over" -> "Fin de la partida";
            case "Paused" -> "En pausa";
            case "Tap the center to restart" -> "Toca el centro para reiniciar";
            case "Tap the center to continue" -> "Toca el centro para continuar";
            case "+ Add" -> "+ A\u00f1adir";
            case "Chats" -> "Chats";
            // `"Requests  "` with two trailing spaces is a separate key from `"Requests"` on the
            // next line. The output keeps those two spaces so a count placed after it stays apart.
            case "Requests  " -> "Solicitudes  ";
            case "Requests" -> "Solicitudes";
            case "No conversations yet" -> "A\u00fan no hay conversaciones";
            case "Open Requests to add a player" -> "Abre Solicitudes para a\u00f1adir un jugador";
            case "Add by Minecraft nick or 4-digit number" -> "A\u00f1ade por apodo de Minecraft o n\u00famero de 4 d\u00edgitos";
            case "Nickname or 4 digits" -> "Apodo o 4 d\u00edgitos";
            case "INCOMING  " -> "ENTRANTES  ";
            case "SENT  " -> "ENVIADAS  ";
            // `"Home"` gives `"Pantalla de inicio"` (home screen) when `safeTr` is exactly `"Ana
            // Ekran"`, and the short `"Inicio"` in every other case.
            case "Home" -> "Ana Ekran".equals(safeTr) ? "Pantalla de inicio" : "Inicio";
            case "Search" -> "Buscar";
            case "Activity" -> "Actividad";
            case "Your feed is quiet" -> "Tu feed est\u00e1 tranquilo";
            case "Follow players or share your first photo" -> "Sigue jugadores o comparte tu primera foto";
            case "Your story" -> "Tu historia";
            // `" likes"` becomes `" Me gusta"` with a capital M, the fixed Spanish label for
            // likes. So `"12"` + this fragment reads `"12 Me gusta"`.
            case " likes" -> " Me gusta";
            // `"View all "` and `" comments"` wrap a number. `"Ver los "` + `"8"` + `"
            // comentarios"` gives `"Ver los 8 comentarios"`.
            case "View all " -> "Ver los ";
            case " comments" -> " comentarios";
            case "No incoming follow requests" -> "No hay solicitudes de seguimiento entrantes";
            case "wants to follow you" -> "quiere seguirte";
            case "Follow back" -> "Seguir tambi\u00e9n";
            case "No sent follow requests" -> "No hay solicitudes de seguimiento enviadas";
            case "Follow request pending" -> "Solicitud de seguimiento pendiente";
            case "Tap to cancel" -> "Toca para cancelar";
            case "Player not found" -> "Jugador no encontrado";
            case "No conversations" -> "No hay conversaciones";
            case "Follow each other to start a chat" -> "Seguiros mutuamente para iniciar un chat";
            case "posts" -> "publicaciones";
            case "followers" -> "seguidores";
            case "following" -> "siguiendo";
            case "No saved posts" -> "No hay publicaciones guardadas";
            case "tap left / right" -> "toca izquierda / derecha";
            case "No views yet" -> "A\u00fan no hay visualizaciones";
            case "Seen by " -> "Visto por ";
            case "Tap to close" -> "Toca para cerrar";
            case "New Story" -> "Nueva historia";
            case "New Lumi Post" -> "Nueva publicaci\u00f3n de Lumi";
            case "Choose from gallery" -> "Elegir de la galer\u00eda";
            case "\u25c9  Camera" -> "\u25c9  C\u00e1mara";
            case "Write a caption\u2026" -> "Escribe un pie de foto\u2026";
            case "Share Story" -> "Compartir historia";
            case "Share Post" -> "Compartir publicaci\u00f3n";
            case "Edit Profile" -> "Editar perfil";
            case "Choose a new photo below" -> "Elige una nueva foto abajo";
            // The single-letter unit `"m"` becomes `"min"` while `"h"` and `"d"` stay the same. So
            // `"5"` + `"m"` reads `"5min"`, whereas the spaced `" min"` key further down gives `"5
            // min"`.
            case "m" -> "min";
            case "h" -> "h";
            case "d" -> "d";
            case "MPhone preferences" -> "Preferencias de MPhone";
            case "Enabled \u2022 Change PIN" -> "Activado \u2022 Cambiar PIN";
            case "Disabled \u2022 Create PIN" -> "Desactivado \u2022 Crear PIN";
            case "Enabled" -> "Activado";
            case "Not set" -> "Sin configurar";
            case "Confirm" -> "Confirmar";
            case "Reset" -> "Restablecer";
            case " posts" -> " publicaciones";
            case "Your profile" -> "Tu perfil";
            case "Minecraft player \u00b7 X profile" -> "Jugador de Minecraft \u00b7 perfil de X";
            // `"Replying to @"` ends in the at sign, so a handle written straight after it follows
            // without a space. A separate key without the at sign, `"Replying to "`, exists
            // further down.
            case "Replying to @" -> "Respondiendo a @";
            case "No replies yet" -> "A\u00fan no hay respuestas";
            case "No media yet" -> "A\u00fan no hay contenido multimedia";
            case "No liked posts yet" -> "A\u00fan no hay publicaciones que te gusten";
            case "Minecraft World" -> "Mundo de Minecraft";
            case "Edit Home Screen" -> "Editar pantalla de inicio";
            case "Done" -> "Listo";
            case "Add App" -> "A\u00f1adir app";
            case "Choose one of the removed apps" -> "Elige una de las apps eliminadas";
            case "No removed apps" -> "No hay apps eliminadas";
            case "Control Center" -> "Centro de control";
            case "Focus" -> "Concentraci\u00f3n";
            // `"On"` and `"Enabled"` both return `"Activado"`, and `"Off"` returns
            // `"Desactivado"`. Several toggle states therefore share one Spanish word.
            case "On" -> "Activado";
            case "Do Not Disturb" -> "No molestar";
            case "Calling" -> "Llamando";
            case "Incoming" -> "Entrante";
            case " unread" -> " sin leer";
            case "Tap to open" -> "Toca para abrir";
            case "Notification Center" -> "Centro de notificaciones";
            case "No unread activity" -> "No hay actividad sin leer";
            case " unread activity" -> " actividad sin leer";
            case "Swipe up to close" -> "Desliza hacia arriba para cerrar";
            case "Brightness" -> "Brillo";
            case "Tap" -> "Tocar";
            case "New activity" -> "Nueva actividad";
            // Game counters end in a space for the number. `"Moves "` + `"14"` reads `"Movimientos
            // 14"`.
            case "Moves " -> "Movimientos ";
            case "Pairs " -> "Parejas ";
            case "You found every pair!" -> "\u00a1Encontraste todas las parejas!";
            case "Match the same gems" -> "Empareja las mismas gemas";
            case "New Game" -> "Nueva partida";
            case "Conversation" -> "Conversaci\u00f3n";
            case "No messages yet" -> "A\u00fan no hay mensajes";
            case "Say hello to " -> "Saluda a ";
            case "Shared Location" -> "Ubicaci\u00f3n compartida";
            case "Tap to open Maps" -> "Toca para abrir Mapas";
            case "Seen" -> "Visto";
            case "Choose Photo" -> "Elegir foto";
            case "WORLD CLOCK" -> "RELOJ MUNDIAL";
            case "STOPWATCH" -> "CRON\u00d3METRO";
            case "TIMER" -> "TEMPORIZADOR";
            // `"Time's Up"` is mixed case but its output `"TIEMPO AGOTADO"` is upper case. The
            // case of each output is whatever its case line returns.
            case "Time's Up" -> "TIEMPO AGOTADO";
            case "1 min" -> "1 min";
            case "5 min" -> "5 min";
            case "10 min" -> "10 min";
            // `"Weather"` becomes `"Tiempo"`, which is also the ordinary Spanish word for time.
            // Nothing in the lookup distinguishes the two senses.
            case "Weather" -> "Tiempo";
            case "Rain" -> "Lluvia";
            case "Yes" -> "S\u00ed";
            case "No" -> "No";
            case "Thunder" -> "Tormenta";
            case "World forecast" -> "Pron\u00f3stico del mundo";
            case "Weather follows the Minecraft world only." -> "El tiempo solo sigue el mundo de Minecraft.";
            case "World loading" -> "Cargando mundo";
            case "Storm in progress" -> "Tormenta en curso";
            case "Rain in progress" -> "Lluvia en curso";
            case "Clear skies" -> "Cielos despejados";
            case "Maps" -> "Mapas";
            // Coordinate letters X, Y and Z stay as they are, since they name axes rather than
            // words.
            case "Enter X, Z or X, Y, Z" -> "Introduce X, Z o X, Y, Z";
            case "WAYPOINT" -> "PUNTO DE RUTA";
            case "SELECTED LOCATION" -> "UBICACI\u00d3N SELECCIONADA";
            case "Remove" -> "Eliminar";
            case "Set pin" -> "Fijar marcador";
            case "North up" -> "Norte arriba";
            case "High contrast" -> "Alto contraste";
            case "Terrain view" -> "Vista de terreno";
            case "Zoom in" -> "Acercar";
            case "Zoom out" -> "Alejar";
            case "My location" -> "Mi ubicaci\u00f3n";
            case "Start navigation" -> "Iniciar navegaci\u00f3n";
            case "Copy coordinates" -> "Copiar coordenadas";
            case "Map aligned north" -> "Mapa orientado al norte";
            case "Invalid coordinates" -> "Coordenadas no v\u00e1lidas";
            case "Coordinate selected" -> "Coordenada seleccionada";
            case "Waypoint removed" -> "Punto de ruta eliminado";
            case "Waypoint added" -> "Punto de ruta a\u00f1adido";
            case "Current position" -> "Posici\u00f3n actual";
            case "Location copied" -> "Ubicaci\u00f3n copiada";
            case "Closest view" -> "Vista m\u00e1s cercana";
            case "Widest view" -> "Vista m\u00e1s amplia";
            case "Zoom" -> "Zoom";
            // `"blocks"`, `" blocks"` and `" BLOCKS  •  "` are three separate keys. Each returns
            // its own spacing and case for `"bloques"`.
            case "blocks" -> "bloques";
            case "Map data unavailable" -> "Datos del mapa no disponibles";
            case " photos" -> " fotos";
            case "No Photos Yet" -> "A\u00fan no hay fotos";
            case "Open Camera" -> "Abrir c\u00e1mara";
            case "You" -> "T\u00fa";
            // The key ends in `"#"`, so a number written after it reads `"Mi número  #1234"`,
            // keeping the two spaces before the sign.
            case "My number  #" -> "Mi n\u00famero  #";
            case "Blocked " -> "Bloqueados ";
            case "Search blocked" -> "Buscar bloqueados";
            case "No blocked players" -> "No hay jugadores bloqueados";
            case "  \u00b7 Online" -> "  \u00b7 En l\u00ednea";
            case "  \u00b7 Offline" -> "  \u00b7 Sin conexi\u00f3n";
            case "Read all" -> "Marcar todo como le\u00eddo";
            case "RECENT ACTIVITY" -> "ACTIVIDAD RECIENTE";
            case "New activity will appear here" -> "La nueva actividad aparecer\u00e1 aqu\u00ed";
            case "Download new games to your phone" -> "Descarga nuevos juegos en tu tel\u00e9fono";
            case "Open" -> "Abrir";
            case "Loading" -> "Cargando";
            case "Install" -> "Instalar";
            case "On Home Screen" -> "En la pantalla de inicio";
            case "Classic snake, Minecraft style" -> "Serpiente cl\u00e1sica al estilo Minecraft";
            case "Jump and dodge the obstacles" -> "Salta y esquiva los obst\u00e1culos";
            case "Find the matching gems" -> "Encuentra las gemas iguales";
            case "Arcade \u2022 Arrow controls" -> "Arcade \u2022 Controles de flecha";
            case "Runner \u2022 One tap" -> "Runner \u2022 Un toque";
            case "Puzzle \u2022 Memory" -> "Puzle \u2022 Memoria";
            case "Installed to Home Screen" -> "Instalado en la pantalla de inicio";
            case "Unlocked" -> "Desbloqueado";
            case "Enter your PIN" -> "Introduce tu PIN";
            case "Opening MPhone..." -> "Abriendo MPhone...";
            case "Unlock MPhone" -> "Desbloquear MPhone";
            case "PIN accepted" -> "PIN aceptado";
            case "Incorrect PIN" -> "PIN incorrecto";
            case "MPhone Setup" -> "Configuraci\u00f3n de MPhone";
            case "Default" -> "Predeterminado";
            case "Create a Passcode" -> "Crear un c\u00f3digo";
            // One English sentence is split across two keys, which is what `"A passcode helps
            // protect the information"` / `"stored on your phone..."` are. Each half is translated
            // alone, so the Spanish split point has to fall in the same place (`"...la
            // información"` / `"guardada en tu teléfono..."`) for the two lines to read as one
            // sentence.
            case "A passcode helps protect the information" -> "Un c\u00f3digo ayuda a proteger la informaci\u00f3n";
            case "stored on your phone. You can skip this step." -> "guardada en tu tel\u00e9fono. Puedes omitir este paso.";
            case "Passcode Options" -> "Opciones del c\u00f3digo";
            case "Change Passcode" -> "Cambiar c\u00f3digo";
            case "Create 4-Digit Passcode" -> "Crear c\u00f3digo de 4 d\u00edgitos";
            case "Keep Current Passcode" -> "Mantener c\u00f3digo actual";
            case "Continue Without a Passcode" -> "Continuar sin c\u00f3digo";
            case "Could not remove the passcode" -> "No se pudo eliminar el c\u00f3digo";
            case "Preparing phone number" -> "Preparando n\u00famero de tel\u00e9fono";
            // Another sentence split over two lines. Changing either English half means changing
            // both Spanish halves together, because neither case knows about the other.
            case "This identity appears in your calls" -> "Esta identidad aparece en tus llamadas";
            case "and messages." -> "y mensajes.";
            case "Appearance" -> "Apariencia";
            case "Choose how apps are arranged" -> "Elige c\u00f3mo se organizan las apps";
            case "on your Home screen." -> "en tu pantalla de inicio.";
            case "Quick Guide" -> "Gu\u00eda r\u00e1pida";
            case "Move around MPhone with ease." -> "Mu\u00e9vete por MPhone con facilidad.";
            case "Return to the previous screen" -> "Vuelve a la pantalla anterior";
            case "while you are inside an app." -> "mientras est\u00e1s dentro de una app.";
            // This guide text and the lines that follow are also broken into line-sized keys. The
            // Spanish for `"Swipe down from the top-right"` is much longer than the English line,
            // while its continuation `"para abrirlo."` is shorter.
            case "Tap the bottom-center bar to" -> "Toca la barra central inferior para";
            case "return Home." -> "volver a Inicio.";
            case "Swipe down from the top-right" -> "Desliza hacia abajo desde la esquina superior derecha";
            case "corner to open it." -> "para abrirlo.";
            case "Returning Home does not end a call." -> "Volver a Inicio no finaliza una llamada.";
            case "Could not save settings" -> "No se pudieron guardar los ajustes";
            case "Open MPhone" -> "Abrir MPhone";
            case "Enter your current passcode first" -> "Introduce primero tu c\u00f3digo actual";
            case "Enter the passcode again" -> "Introduce el c\u00f3digo de nuevo";
            case "Passcode saved" -> "C\u00f3digo guardado";
            case "Enter a 4-digit passcode" -> "Introduce un c\u00f3digo de 4 d\u00edgitos";
            case "Your passcode stays on this device" -> "Tu c\u00f3digo permanece en este dispositivo";
            case "MPhone is Ready" -> "MPhone est\u00e1 listo";
            case "Swipe up to unlock" -> "Desliza hacia arriba para desbloquear";
            case "Now enter a new passcode" -> "Ahora introduce un c\u00f3digo nuevo";
            case "Current passcode is incorrect" -> "El c\u00f3digo actual es incorrecto";
            case "Passcodes did not match" -> "Los c\u00f3digos no coinciden";
            case "Could not save the passcode" -> "No se pudo guardar el c\u00f3digo";
            case "This is an MPhone utility app slot." -> "Esta es una ranura de app de utilidad de MPhone.";
            case "It has no external service dependency." -> "No depende de ning\u00fan servicio externo.";
            case "That's all for now" -> "Eso es todo por ahora";
            case "New players will appear here when they join." -> "Los jugadores nuevos aparecer\u00e1n aqu\u00ed cuando entren.";
            case "Show skipped profiles again" -> "Volver a mostrar perfiles omitidos";
            case "Swipe \u2022 like \u2022 block" -> "Desliza \u2022 gusta \u2022 bloquea";
            case "No matches yet" -> "A\u00fan no hay matches";
            case "Keep swiping right in Discover." -> "Sigue deslizando a la derecha en Descubrir.";
            case "NEW MATCHES" -> "NUEVOS MATCHES";
            case "New matches will appear here." -> "Los nuevos matches aparecer\u00e1n aqu\u00ed.";
            case "You haven't started a chat yet." -> "A\u00fan no has iniciado un chat.";
            case "Tap a match above." -> "Toca un match de arriba.";
            case "My Profile" -> "Mi perfil";
            case "Syncing profile..." -> "Sincronizando perfil...";
            case "Preferences" -> "Preferencias";
            case "Show in Discover" -> "Mostrar en Descubrir";
            case " matches" -> " matches";
            case "Use skin" -> "Usar skin";
            case "About" -> "Acerca de";
            case "Tell people a little about yourself..." -> "Cu\u00e9ntales un poco sobre ti...";
            case "Minder Preferences" -> "Preferencias de Minder";
            case "Your age" -> "Tu edad";
            case "Your gender" -> "Tu g\u00e9nero";
            case "Discovery preferences" -> "Preferencias de descubrimiento";
            case "Show me" -> "Mu\u00e9strame";
            case "Age range" -> "Rango de edad";
            // The minimum age 18 is literal text here and in `"Everyone • 18-99"`. The lookup does
            // not tie either string to a value.
            case "Age selection starts at 18." -> "La selecci\u00f3n de edad empieza en 18.";
            case "Filters only use gender and age." -> "Los filtros solo usan g\u00e9nero y edad.";
            case "Choose profile photo" -> "Elegir foto de perfil";
            case "No photos in Gallery" -> "No hay fotos en la Galer\u00eda";
            case "You can take a photo with the Camera." -> "Puedes tomar una foto con la C\u00e1mara.";
            case "IT'S A MATCH!" -> "\u00a1HAY MATCH!";
            case "Send Message" -> "Enviar mensaje";
            case "Keep swiping" -> "Seguir deslizando";
            case "Everyone \u2022 18-99" -> "Todos \u2022 18-99";
            case "Minecraft player \u2022 Open to meeting new people." -> "Jugador de Minecraft \u2022 Abierto a conocer gente nueva.";
            case "Be the first to reply" -> "S\u00e9 el primero en responder";
            case "Replying to " -> "Respondiendo a ";
            case "Post your reply" -> "Publica tu respuesta";
            case "Write a reply" -> "Escribe una respuesta";
            case "Search notes" -> "Buscar notas";
            case "Empty note" -> "Nota vac\u00eda";
            case "No notes yet" -> "A\u00fan no hay notas";
            case "Tap + to create one" -> "Toca + para crear una";
            case "For you" -> "Para ti";
            case "Nothing here yet" -> "A\u00fan no hay nada aqu\u00ed";
            case "Search X" -> "Buscar en X";
            // A fragment for a name placed in front. `"Steve"` + `" solicitó seguirte"` becomes
            // "Steve asked to follow you", fixing the object to the reader.
            case " requested to follow" -> " solicit\u00f3 seguirte";
            case " Following" -> " Siguiendo";
            case " Followers" -> " Seguidores";
            case "Alerts" -> "Alertas";
            case "Me" -> "Yo";
            case "New post" -> "Nueva publicaci\u00f3n";
            // `"What is happening?!"` and `"What is happening?"` are distinct keys. The first gets
            // both Spanish openers `¡¿`, the second only `¿`.
            case "What is happening?!" -> "\u00a1\u00bfQu\u00e9 est\u00e1 pasando?!";
            case "Optional photo" -> "Foto opcional";
            case "Remove photo" -> "Eliminar foto";
            case "Edit X profile" -> "Editar perfil de X";
            case "Change cover" -> "Cambiar portada";
            case "Change avatar" -> "Cambiar avatar";
            case "Volume" -> "Volumen";
            case "Accent color" -> "Color de acento";
            case "Wallpaper" -> "Fondo de pantalla";
            case "Home layout" -> "Dise\u00f1o de inicio";
            case "Phone size" -> "Tama\u00f1o del tel\u00e9fono";
            case "Vibration" -> "Vibraci\u00f3n";
            case "Incoming call animation" -> "Animaci\u00f3n de llamada entrante";
            case "Lock Screen" -> "Pantalla de bloqueo";
            case "Auto Lock" -> "Bloqueo autom\u00e1tico";
            case "Language" -> "Idioma";
            case "24-hour time" -> "Formato de 24 horas";
            case "App animations" -> "Animaciones de apps";
            case "Show phone number" -> "Mostrar n\u00famero de tel\u00e9fono";
            case "PIN & Security" -> "PIN y seguridad";
            case "Set up MPhone again" -> "Configurar MPhone de nuevo";
            case "Reset settings" -> "Restablecer ajustes";
            case "Quickly tune the look, sounds and privacy of your device" -> "Ajusta r\u00e1pidamente el aspecto, los sonidos y la privacidad de tu dispositivo";
            case "Visual brightness" -> "Brillo visual";
            case "Alert volume" -> "Volumen de alertas";
            case "Change highlight color" -> "Cambiar color de acento";
            case "Change background" -> "Cambiar fondo";
            case "Classic or all apps" -> "Cl\u00e1sico o todas las apps";
            case "Scale the device" -> "Ajustar el tama\u00f1o del dispositivo";
            case "Messages and alerts" -> "Mensajes y alertas";
            case "Vibration feedback" -> "Respuesta de vibraci\u00f3n";
            case "Fullscreen incoming calls" -> "Llamadas entrantes a pantalla completa";
            case "Turn lock screen on or off" -> "Activar o desactivar la pantalla de bloqueo";
            case "Time before locking" -> "Tiempo antes del bloqueo";
            case "Phone language" -> "Idioma del tel\u00e9fono";
            case "Use 24h clock" -> "Usar reloj de 24 h";
            case "Motion and transitions" -> "Movimiento y transiciones";
            case "Show your number on profile" -> "Mostrar tu n\u00famero en el perfil";
            case "Protect with a PIN" -> "Proteger con un PIN";
            case "Run first-time setup" -> "Iniciar la configuraci\u00f3n inicial";
            case "Restore defaults" -> "Restaurar valores predeterminados";
            case "Sound" -> "Sonido";
            case "Privacy" -> "Privacidad";
            case "System" -> "Sistema";
            case "Display and style" -> "Pantalla y estilo";
            case "Calls and feedback" -> "Llamadas y respuesta";
            case "Lock and identity" -> "Bloqueo e identidad";
            case "Language and setup" -> "Idioma y configuraci\u00f3n";
            // Spaced unit suffixes. `" hr"` becomes `" h"`, so `"3"` + `" hr"` reads `"3 h"`. `"
            // d"` and `" min"` are unchanged.
            case " d" -> " d";
            case " hr" -> " h";
            case " min" -> " min";
            case " people" -> " personas";
            case " views" -> " visualizaciones";
            // `"AVATAR"` and `"CHATS"` map to themselves, matching what the default branch would
            // return.
            case "AVATAR" -> "AVATAR";
            case "Avatar updated on server" -> "Avatar actualizado en el servidor";
            case "Bio updated on server" -> "Biograf\u00eda actualizada en el servidor";
            case "CHATS" -> "CHATS";
            case "Choose avatar from gallery" -> "Elegir avatar de la galer\u00eda";
            case "Choose cover from gallery" -> "Elegir portada de la galer\u00eda";
            // `"Clear"` is translated in its weather sense, `"Despejado"`. Any other use of the
            // same English key receives the same word, because only keys with a `tr` check vary by
            // context.
            case "Clear" -> "Despejado";
            case "Comment cannot be empty" -> "El comentario no puede estar vac\u00edo";
            case "Connecting video\u2026" -> "Conectando v\u00eddeo\u2026";
            case "Couldn't save photo" -> "No se pudo guardar la foto";
            case "Cover photo updated on server" -> "Foto de portada actualizada en el servidor";
            case "End" -> "Finalizar";
            // `"ESC"` stays as the key name and only the word after it is translated.
            case "ESC  EXIT" -> "ESC  SALIR";
            case "Everyone" -> "Todos";
            case "Female" -> "Mujer";
            case "Gallery selection" -> "Selecci\u00f3n de galer\u00eda";
            case "Gender not specified" -> "G\u00e9nero no especificado";
            case "LIKE" -> "ME GUSTA";
            case "Likes" -> "Me gusta";
            case "Likes, comments, reposts and follows appear here." -> "Aqu\u00ed aparecen los Me gusta, comentarios, republicaciones y seguidores.";
            case "Male" -> "Hombre";
            case "Media" -> "Multimedia";
            case "New photo added to post" -> "Nueva foto a\u00f1adida a la publicaci\u00f3n";
            case "No notifications yet" -> "A\u00fan no hay notificaciones";
            case "No trends yet" -> "A\u00fan no hay tendencias";
            case "Other" -> "Otro";
            case "Photo added to post" -> "Foto a\u00f1adida a la publicaci\u00f3n";
            case "Photo could not be saved" -> "No se pudo guardar la foto";
            case "Post not found" -> "Publicaci\u00f3n no encontrada";
            case "Post published" -> "Publicaci\u00f3n publicada";
            case "Reply sent" -> "Respuesta enviada";
            case "SKIP" -> "OMITIR";
            case "Storm" -> "Tormenta";
            case "Swipe up or press SPACE to unlock" -> "Desliza hacia arriba o pulsa ESPACIO para desbloquear";
            case "Take avatar photo" -> "Tomar foto de avatar";
            case "Take cover photo" -> "Tomar foto de portada";
            case "Write something or add a photo first" -> "Escribe algo o a\u00f1ade primero una foto";
            // Phone-case names are translated as descriptive phrases, so `"Forest Leather"`
            // becomes `"Cuero del Bosque"`. Each name must match its English key exactly.
            case "Phone case" -> "Funda";
            case "Change the fitted case" -> "Cambiar la funda instalada";
            case "No case" -> "Sin funda";
            case "Bunny Blush" -> "Conejito Rosa";
            case "Carbon Guard" -> "Guardi\u00e1n de Carbono";
            case "Forest Leather" -> "Cuero del Bosque";
            case "Midnight Cyber" -> "Ciber Medianoche";
            case "Bunny Block" -> "Conejito de Bloques";
            // These fragments sit between names or items, with spaces on both sides. For example
            // `"Steve"` + `" te envió "` + `"…"`.
            case " \u00b7 Sent to " -> " \u00b7 Enviado a ";
            case " sent you " -> " te envi\u00f3 ";
            case "Best: " -> "Mejor: ";
            case " moves" -> " movimientos";
            // Unknown keys fall back to `safeEn`, so missing entries show up as English text
            // rather than blanks or exceptions.
            default -> safeEn;
        };
    }

    /**
     * `raw` is a complete message string. It is handled in three stages: the null and blank
     * checks, the whole-sentence table, and then prefix or suffix patterns in a fixed order. If
     * nothing matches, `raw` is returned unchanged, so text that is already Spanish or not in the
     * table passes through as is.
     */
    static String network(String raw) {
        // Null becomes `""`. A blank string such as `"   "` is returned as is, keeping its
        // whitespace instead of collapsing it. `isBlank` counts whitespace-only strings as blank,
        // which avoids running a whitespace string through the patterns.
        if (raw == null || raw.isBlank()) return raw == null ? "" : raw;
        // Whole-sentence matches include the final full stop. A Turkish message without its full
        // stop misses this table and reaches the pattern checks instead.
        String exact = switch (raw) {
            case "Fotoğraf gönderilemedi." -> "No se pudo enviar la foto.";
            case "Bu kişiyle fotoğraf paylaşımı engellendi." -> "Se bloqueó el uso compartido de fotos con esta persona.";
            case "Lumi'de fotoğraf için iki hesabın da birbirini takip etmesi gerekir." -> "Ambas cuentas deben seguirse mutuamente para compartir fotos en Lumi.";
            case "Fotoğraf göndermek için kişi ekli olmalı." -> "Añade a esta persona a contactos antes de enviar una foto.";
            case "İçerik gönderilemedi." -> "No se pudo enviar el contenido.";
            case "Bu kişiyle paylaşım engellendi." -> "Se bloqueó el uso compartido con esta persona.";
            case "Göndermek için kişi ekli olmalı." -> "Añade a esta persona a contactos antes de enviar.";
            case "Fotoğraf verisi bulunamadı." -> "No se encontraron los datos de la foto.";
            case "Oyuncu veya telefon numarası bulunamadı." -> "No se encontró el jugador o el número de teléfono.";
            case "Bu kişiyle iletişim engellendi." -> "La comunicación con esta persona está bloqueada.";
            case "Bu kişi zaten kişilerinde." -> "Esta persona ya está en tus contactos.";
            case "Bu kişiye zaten bekleyen bir isteğin var." -> "Ya tienes una solicitud pendiente para esta persona.";
            case "İstek gönderildi." -> "Solicitud enviada.";
            case "Yeni kişi isteği." -> "Nueva solicitud de contacto.";
            case "Geçersiz kişi." -> "Contacto no válido.";
            case "İstek bulunamadı." -> "No se encontró la solicitud.";
            case "Kişi eklendi." -> "Contacto añadido.";
            case "Kişi isteğin kabul edildi." -> "Tu solicitud de contacto fue aceptada.";
            case "İstek reddedildi." -> "Solicitud rechazada.";
            case "İstek iptal edildi." -> "Solicitud cancelada.";
            case "Kişi kaldırıldı." -> "Contacto eliminado.";
            case "Kişi engellendi." -> "Contacto bloqueado.";
            case "Engel kaldırıldı." -> "Bloqueo eliminado.";
            case "Lumi gönderisi paylaşılamadı." -> "No se pudo compartir la publicación de Lumi.";
            case "Mesaj gönderilemedi." -> "No se pudo enviar el mensaje.";
            case "Bu kişiyle mesajlaşma engellendi." -> "Los mensajes con esta persona están bloqueados.";
            case "Lumi'de mesajlaşmak için iki hesabın da birbirini takip etmesi gerekir." -> "Ambas cuentas deben seguirse mutuamente para enviarse mensajes en Lumi.";
            case "Minder mesajı için aktif eşleşme gerekli." -> "Se necesita un match activo de Minder para enviar un mensaje.";
            case "Mesaj göndermek için kişi ekli olmalı." -> "Añade a esta persona a contactos antes de enviar un mensaje.";
            case "Yalnız kendi mesajını silebilirsin." -> "Solo puedes eliminar tus propios mensajes.";
            case "Aramak için kişi veya Minder eşleşmesi olmalısınız." -> "Debéis ser contactos o tener un match de Minder para llamar.";
            case "Bu kişiyle arama yapılamıyor." -> "No puedes llamar a esta persona.";
            case "Sesli arama için Simple Voice Chat gerekli." -> "Simple Voice Chat es necesario para las llamadas de voz.";
            case "Bu oyuncu şu anda çevrimdışı." -> "Este jugador está sin conexión ahora mismo.";
            case "Zaten devam eden bir araman var." -> "Ya tienes una llamada activa.";
            case "Bu oyuncu şu anda meşgul." -> "Este jugador está ocupado ahora mismo.";
            case "Kabul edilecek bir arama yok." -> "No hay ninguna llamada que aceptar.";
            case "Cevapsız arama." -> "Llamada perdida.";
            // The 15 seconds is part of the matched sentence. A message giving a different number
            // does not match this case and falls through unchanged.
            case "Aramaya 15 saniye içinde cevap verilmedi." -> "La llamada no fue respondida en 15 segundos.";
            case "Arayan oyuncu artık çevrimiçi değil." -> "El jugador que llamaba ya no está en línea.";
            case "Görüşme başladı." -> "Llamada iniciada.";
            case "Arama reddedildi." -> "Llamada rechazada.";
            case "Telefon görüşmesi kesildi." -> "La llamada telefónica se desconectó.";
            case "Karşı taraf ayrıldığı için görüşme sona erdi." -> "La llamada terminó porque el otro jugador se fue.";
            case "Gönderi görseli çok büyük." -> "La imagen de la publicación es demasiado grande.";
            case "Lumi gönderisi için fotoğraf gerekli." -> "Se necesita una foto para una publicación de Lumi.";
            case "Lumi gönderisi paylaşıldı." -> "Publicación de Lumi compartida.";
            case "Story için fotoğraf gerekli." -> "Se necesita una foto para una historia.";
            case "Story paylaşıldı." -> "Historia compartida.";
            case "Gönderi boş olamaz." -> "La publicación no puede estar vacía.";
            case "X gönderisi paylaşıldı." -> "Publicación de X compartida.";
            case "Bilinmeyen sosyal medya uygulaması." -> "Aplicación de red social desconocida.";
            case "Bu oyuncuyla sosyal etkileşim engellendi." -> "La interacción social con este jugador está bloqueada.";
            case "Lumi gönderisi silindi." -> "Publicación de Lumi eliminada.";
            case "Yalnızca kendi Lumi gönderini silebilirsin." -> "Solo puedes eliminar tu propia publicación de Lumi.";
            case "X gönderisi silindi." -> "Publicación de X eliminada.";
            case "Yalnızca kendi X gönderini silebilirsin." -> "Solo puedes eliminar tu propia publicación de X.";
            case "Bu oyuncunun sosyal profili bulunamadı." -> "No se encontró el perfil social de este jugador.";
            case "Bu oyuncu Minder'da kullanılamıyor." -> "Este jugador no está disponible en Minder.";
            case "Simple Voice Chat yüklü değil veya sunucuda aktif değil." -> "Simple Voice Chat no está instalado o activo en el servidor.";
            case "Sesli arama başlatılamadı." -> "No se pudo iniciar la llamada de voz.";
            case "Simple Voice Chat bu oyuncuda yüklü değil." -> "Este jugador no tiene instalado Simple Voice Chat.";
            case "Bu oyuncu Simple Voice Chat sunucusuna bağlı değil." -> "Este jugador no está conectado al servidor de Simple Voice Chat.";
            case "Bu oyuncunun Simple Voice Chat bağlantısı devre dışı." -> "La conexión de Simple Voice Chat de este jugador está desactivada.";
            case "Geçersiz telefon görüşmesi." -> "Llamada telefónica no válida.";
            case "Oyunculardan biri zaten telefon görüşmesinde." -> "Uno de los jugadores ya está en una llamada telefónica.";
            case "İlk oyuncu zaten telefon görüşmesinde." -> "El primer jugador ya está en una llamada telefónica.";
            case "İkinci oyuncu zaten telefon görüşmesinde." -> "El segundo jugador ya está en una llamada telefónica.";
            // This username label maps to the same Spanish that `text` returns for its English
            // user-label key, so both paths display the same name for that user type.
            case "BlockGram kullanıcısı" -> "Usuario de Lumi";
            // The output matches the one `text` gives for the bullet-separated player subtitle,
            // keeping the `•` separator.
            case "Minecraft oyuncusu • X kullanıcısı" -> "Jugador de Minecraft • usuario de X";
            // Returning `raw` on a miss is what lets the next check tell a hit from a miss without
            // a separate flag.
            default -> raw;
        };
        // A miss leaves `exact` equal to `raw`, and only then are the patterns tried. Every table
        // output differs from its key, so each hit returns here. An entry whose Spanish equalled
        // the Turkish would instead fall through to the patterns.
        if (!exact.equals(raw)) return exact;

        // Both the prefix and the suffix must match. For `"Yeni bir gönderi paylaşmak için 30
        // saniye bekle."` the result is `"Espera 30 segundos antes de compartir otra
        // publicación."`.
        if (raw.startsWith("Yeni bir gönderi paylaşmak için ") && raw.endsWith(" saniye bekle.")) {
            // The middle is cut out using the lengths of the two literals and copied verbatim,
            // without being parsed as a number. Whatever appears between them, such as `"30"`,
            // goes into the Spanish unchanged.
            String seconds = raw.substring("Yeni bir gönderi paylaşmak için ".length(), raw.length()
                    - " saniye bekle.".length());
            return "Espera " + seconds + " segundos antes de compartir otra publicación.";
        }
        // The only prefix-only pattern. Everything after the colon and space is kept, so `"Yeni
        // bir eşleşmen var: Steve"` becomes `"Tienes un nuevo match: Steve"`.
        if (raw.startsWith("Yeni bir eşleşmen var: ")) {
            return "Tienes un nuevo match: " + raw.substring("Yeni bir eşleşmen var: ".length());
        }
        // This video-call check must stay before the next one, because `" görüntülü aranıyor..."`
        // itself ends with `" aranıyor..."`. Swapped, `"Steve görüntülü aranıyor..."` would become
        // `"Llamando a Steve görüntülü..."` instead of `"Videollamando a Steve..."`.
        if (raw.endsWith(" görüntülü aranıyor...")) {
            return "Videollamando a " + raw.substring(0, raw.length()
                    - " görüntülü aranıyor...".length()) + "...";
        }
        // The name is everything before the suffix, moved after `"Llamando a "`. `"Steve
        // aranıyor..."` gives `"Llamando a Steve..."`.
        if (raw.endsWith(" aranıyor...")) {
            return "Llamando a " + raw.substring(0, raw.length() - " aranıyor...".length()) + "...";
        }
        // Here the name stays at the front. `"Steve seni görüntülü arıyor."` becomes `"Steve te
        // está videollamando."`. This suffix does not end with the plain `" seni arıyor."` checked
        // next, so these two cannot capture each other's messages.
        if (raw.endsWith(" seni görüntülü arıyor.")) {
            return raw.substring(0, raw.length() - " seni görüntülü arıyor.".length())
                    + " te está videollamando.";
        }
        // `"Steve seni arıyor."` becomes `"Steve te está llamando."`. The name is kept exactly as
        // it appears in `raw`.
        if (raw.endsWith(" seni arıyor.")) {
            return raw.substring(0, raw.length() - " seni arıyor.".length()) + " te está llamando.";
        }
        // `"Steve aramayı reddetti."` becomes `"Steve rechazó la llamada."`. As with every suffix
        // pattern, text with a different final punctuation mark does not match.
        if (raw.endsWith(" aramayı reddetti.")) {
            return raw.substring(0, raw.length() - " aramayı reddetti.".length()) + " rechazó la llamada.";
        }
        // `"Steve görüşmeyi sonlandırdı."` becomes `"Steve finalizó la llamada."`.
        if (raw.endsWith(" görüşmeyi sonlandırdı.")) {
            return raw.substring(0, raw.length() - " görüşmeyi sonlandırdı.".length())
                    + " finalizó la llamada.";
        }
        // The social-notification suffixes from here on have no final full stop. A message ending
        // in a period would not match these and is returned unchanged. `"Steve takip isteği
        // gönderdi"` becomes `"Steve te envió una solicitud de seguimiento"`.
        if (raw.endsWith(" takip isteği gönderdi")) {
            return raw.substring(0, raw.length() - " takip isteği gönderdi".length())
                    + " te envió una solicitud de seguimiento";
        }
        // `"Steve takip isteğini kabul etti"` becomes `"Steve aceptó tu solicitud de
        // seguimiento"`.
        if (raw.endsWith(" takip isteğini kabul etti")) {
            return raw.substring(0, raw.length() - " takip isteğini kabul etti".length())
                    + " aceptó tu solicitud de seguimiento";
        }
        // This suffix and the next do not overlap, since this one ends in `"yeniden paylaştı"`.
        // Their relative order therefore does not change any result. `"Steve gönderini yeniden
        // paylaştı"` becomes `"Steve volvió a compartir tu publicación"`.
        if (raw.endsWith(" gönderini yeniden paylaştı")) {
            return raw.substring(0, raw.length() - " gönderini yeniden paylaştı".length())
                    + " volvió a compartir tu publicación";
        }
        // `"Steve gönderini paylaştı"` becomes `"Steve compartió tu publicación"`.
        if (raw.endsWith(" gönderini paylaştı")) {
            return raw.substring(0, raw.length() - " gönderini paylaştı".length())
                    + " compartió tu publicación";
        }
        // `"Steve gönderini beğendi"` becomes `"Steve indicó que le gusta tu publicación"`.
        if (raw.endsWith(" gönderini beğendi")) {
            return raw.substring(0, raw.length() - " gönderini beğendi".length())
                    + " indicó que le gusta tu publicación";
        }
        // `"Steve gönderine yorum yaptı"` becomes `"Steve comentó tu publicación"`.
        if (raw.endsWith(" gönderine yorum yaptı")) {
            return raw.substring(0, raw.length() - " gönderine yorum yaptı".length())
                    + " comentó tu publicación";
        }
        // Replies to a post and replies to a comment use different Turkish suffixes, checked here
        // and next. Each has its own Spanish object (`"publicación"` or `"comentario"`).
        if (raw.endsWith(" gönderine yanıt verdi")) {
            return raw.substring(0, raw.length() - " gönderine yanıt verdi".length())
                    + " respondió a tu publicación";
        }
        // `"Steve yorumuna yanıt verdi"` becomes `"Steve respondió a tu comentario"`.
        if (raw.endsWith(" yorumuna yanıt verdi")) {
            return raw.substring(0, raw.length() - " yorumuna yanıt verdi".length())
                    + " respondió a tu comentario";
        }
        // `"Steve yorumunu beğendi"` becomes `"Steve indicó que le gusta tu comentario"`.
        if (raw.endsWith(" yorumunu beğendi")) {
            return raw.substring(0, raw.length() - " yorumunu beğendi".length())
                    + " indicó que le gusta tu comentario";
        }
        // The last pattern. `"Steve yanıtını beğendi"` becomes `"Steve indicó que le gusta tu
        // respuesta"`.
        if (raw.endsWith(" yanıtını beğendi")) {
            return raw.substring(0, raw.length() - " yanıtını beğendi".length())
                    + " indicó que le gusta tu respuesta";
        }
        // No table entry or pattern matched, so the message is returned exactly as received.
        return raw;
    }
}
