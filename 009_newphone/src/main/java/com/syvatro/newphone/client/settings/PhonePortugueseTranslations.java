/*
 * Maps interface text and server messages to Portuguese display text through two static lookups
 * that share no state, so each result depends only on the arguments. text uses its en argument as
 * the exact, case-sensitive key of one large switch expression. It reads tr only to choose between
 * two Portuguese renderings for five keys, and returns en unchanged (or "" for null) when no case
 * matches. network first looks for an exact whole-message match in its own table. It then rewrites
 * templated messages by cutting off a fixed prefix or suffix and keeping the variable part, and
 * otherwise returns the raw text as given.
 */
package com.syvatro.newphone.client.settings;

/** Portuguese overlay for user-facing strings in the MPhone UI. */
final class PhonePortugueseTranslations {
    /**
     * Private constructor with no body, so no instance is ever made; both lookups are static and
     * called on the class itself.
     */
    private PhonePortugueseTranslations() {}

    /**
     * Gets its result by a single switch on the null-safe en value: a matching case returns its
     * Portuguese literal, and anything else returns the key itself. Callers can therefore pass any
     * text, since unknown strings come back unchanged and stay readable. tr is read in only five
     * cases, where one English word needs different Portuguese depending on context. Example:
     * text("Gönder", "Post") gives "Publicar", while text(null, "Post") gives "Publicação".
     */
    static String text(String tr, String en) {
        // Turns a null tr into "" so the equals checks in the five context-dependent cases read
        // cleanly. A null tr then behaves like any non-matching value and selects the second
        // rendering of those cases.
        String safeTr = tr == null ? "" : tr;
        String safeEn = en == null ? "" : en;
        // Keys match only when equal character for character, including case, spaces, punctuation
        // and symbols. "For You" (here) and "For you" (further down) are separate keys, and
        // "Posts" never matches "Post". Java rejects duplicate constants in a switch, so adding a
        // key already present fails to compile. A caller whose English wording changes, even by
        // one space, silently falls through to the default and shows English until the key here is
        // updated.
        return switch (safeEn) {
            // Money-transfer summary labels. The Portuguese values carry no amounts, so any number
            // shown beside them is joined on by whoever displays the label.
            case "Transfer fee" -> "Taxa de transferência";
            case "Total debit" -> "Total a debitar";
            case "Online recipient required" -> "O destinatário deve estar online";
            // Group-chat labels and group-action errors. Each value is a full sentence, so the
            // whole English sentence must be passed as the key, not pieces of it.
            case "Group" -> "Grupo";
            case "Access" -> "Acesso";
            case "Only eligible contacts can join the group. Check blocked players." -> "Somente contatos permitidos podem entrar. Verifique os jogadores bloqueados.";
            case "Only the group admin can do this." -> "Somente o administrador do grupo pode fazer isso.";
            case "Cannot add this player. Check your contacts and blocked players." -> "Não é possível adicionar este jogador. Verifique contatos e bloqueios.";
            // The key contains an en dash between 1 and 40, so text written with a plain hyphen
            // does not match this case and is returned in English. The Portuguese value spells the
            // range out as "de 1 a 40".
            case "Group name must be 1–40 characters." -> "O nome do grupo deve ter de 1 a 40 caracteres.";
            case "Could not complete the group action." -> "Não foi possível concluir a ação do grupo.";
            case "Post updated." -> "Publicação atualizada.";
            case "Could not share the Lumi post." -> "Não foi possível compartilhar a publicação do Lumi.";
            case "Could not read the photo data." -> "Não foi possível ler os dados da foto.";
            // The limit of 50 is part of both key and value. If the English wording changes to
            // another count, this key no longer matches and the English text appears, so both
            // strings must be edited together.
            case "Profile full (50 posts). Delete a post or archive it in Settings > My posts." -> "Perfil cheio (50 publicações). Exclua uma ou arquive em Configurações > Minhas publicações.";
            // All-caps headings are keyed separately from any title-case versions because matching
            // is case-sensitive.
            case "NOTIFICATIONS" -> "NOTIFICAÇÕES";
            // Fragment key with a leading symbol and two spaces. A separate key further down has
            // only one space, and both give the same text with one space, so either spelling
            // works.
            case "▣  Joined " -> "▣ Entrou em ";
            // Fragment keyed with its surrounding spaces and bullet. The value keeps the same
            // padding so that text joined on either side keeps its gaps.
            case " BLOCKS  •  " -> " BLOCOS  •  ";
            case "CONTACTS" -> "CONTATOS";
            // Leading-space fragment, matched only with that space in place. The value also begins
            // with a space, so "3" + value reads "3 Selecionado".
            case " selected" -> " Selecionado";
            case "Choose photo" -> "Escolher foto";
            // Maps to the same text. This gives the same result as the default branch and does not
            // change the output.
            case "ONLINE" -> "ONLINE";
            case "For You" -> "Para você";
            case "Message\u00e2\u20ac\u00a6" -> "Mensagem…";
            // Label prefix ending in ": ". The Portuguese value keeps the colon and trailing space
            // so a value appended after it stays separated.
            case "Selected: " -> "Selecionado: ";
            case "Write a message\u00e2\u20ac\u00a6" -> "Escreva uma mensagem…";
            case "No photos yet" -> "Ainda não há fotos";
            // Key contains an apostrophe and a final period. A variant without the period is keyed
            // separately near the transfer errors and gives the same sentence without its period.
            case "Lightman's Currency is unavailable." -> "Lightman's Currency está indisponível.";
            case "PHOTOS" -> "FOTOS";
            case "Confirm?" -> "Confirmar?";
            // The heart symbol and two spaces are part of the key. A caller showing a different
            // symbol or spacing gets no match and falls back to English.
            case "♡ Save" -> "♡ Salvar";
            // The return-arrow glyph and the double space before it are copied into the value, so
            // the button layout keeps the same spacing in Portuguese.
            case "Send  ↵" -> "Enviar  ↵";
            case "Available: " -> "Disponível: ";
            // Reminder prefix ending after the colon and a space. The em dash must match exactly,
            // and the day number is appended by the caller.
            case "Calendar reminder — Minecraft day: " -> "Lembrete — dia do Minecraft: ";
            case "Voice message" -> "Mensagem de voz";
            // Voice and message send-failure texts. Each tells the user whether data was kept, and
            // the Portuguese keeps that meaning, so a retry prompt stays in step with local
            // saving.
            case "Sending was interrupted. Tap to retry." -> "Envio interrompido. Toque para tentar novamente.";
            case "Could not read pending messages; files were preserved." -> "Não foi possível ler as mensagens pendentes; os arquivos foram preservados.";
            case "Connection is not ready. Try again." -> "A conexão não está pronta. Tente novamente.";
            case "Could not save locally. Check free space and retry." -> "Não foi possível salvar. Verifique o espaço livre e tente novamente.";
            case "Save queue is busy. Try again." -> "A fila de salvamento está ocupada. Tente novamente.";
            case "Could not read the locally saved recording." -> "Não foi possível ler a gravação local.";
            case "Processing queue is busy. Try again." -> "A fila de processamento está ocupada. Tente novamente.";
            case "You are no longer a member of this group." -> "Você não faz mais parte deste grupo.";
            case "Sending was interrupted. Your recording is saved; retry." -> "Envio interrompido. Sua gravação está salva; tente novamente.";
            case "No server acknowledgement. Your recording is saved; retry." -> "Sem confirmação do servidor. Gravação salva; tente novamente.";
            // Progress states end with the single ellipsis character. A variant spelled with three
            // periods is keyed separately further down and gives the same "Salvando…".
            case "Saving…" -> "Salvando…";
            case "Queued…" -> "Na fila…";
            case "Sending…" -> "Enviando…";
            case "Failed · tap to retry" -> "Falhou · toque para tentar novamente";
            // Delivery-receipt ladder for sent messages, from all-read down to sent-to-server. The
            // Portuguese uses feminine forms ("Lida", "Entregue", "Enviada") to agree with the
            // Portuguese word for message.
            case "Read by everyone" -> "Lida por todos";
            case "Delivered to everyone" -> "Entregue a todos";
            case "Read" -> "Lida";
            case "Delivered" -> "Entregue";
            case "Sent to server" -> "Enviada ao servidor";
            // Active-post cap text with the number built in, like the profile-full text above, so
            // changing the cap means editing key and value together.
            case "You have 50 active posts. Archive a post to make room." -> "Você tem 50 publicações ativas. Arquive uma para liberar espaço.";
            // The key letter in the hint is part of the English key. If the key binding changes
            // and the caller builds a different sentence, this case no longer matches.
            case "Press X to open" -> "Pressione X para abrir";
            // Maps to the Portuguese term for the airplane-mode toggle, not to the word for the
            // aircraft alone.
            case "Airplane" -> "Modo avião";
            case "New notification" -> "Nova notificação";
            // Lock-screen prompts. "Unlock  ↑" carries two spaces and an arrow, all of which must
            // match.
            case "Locked" -> "Bloqueado";
            case "Unlock to continue." -> "Desbloqueie para continuar.";
            case "QUICK SWITCH" -> "TROCA RÁPIDA";
            case "Your notifications appear here." -> "Suas notificações aparecem aqui.";
            case "Swipe up or press SPACE" -> "Deslize para cima ou pressione ESPAÇO";
            case "Unlock  ↑" -> "Desbloquear  ↑";
            // Admin-panel title and trends or search labels for the social screens.
            case "Admin Panel" -> "Painel de administração";
            case "Trends for you" -> "Tendências para você";
            case "Trends appear as people post hashtags." -> "As tendências aparecem conforme as pessoas usam hashtags.";
            // Leading-space count suffix, for example a count followed by " people talking"
            // becomes "12 pessoas comentando". The value keeps the space so the number and word
            // stay apart.
            case " people talking" -> " pessoas comentando";
            case "Who to follow" -> "Quem seguir";
            case "Search results" -> "Resultados da busca";
            case "No players found" -> "Nenhum jogador encontrado";
            case "Popular posts" -> "Publicações populares";
            case "All" -> "Todos";
            // Leading-space suffix whose value uses the feminine plural "novas". It therefore
            // reads naturally only after a count of feminine nouns.
            case " new" -> " novas";
            case "Your X activity will appear here." -> "Sua atividade no X aparecerá aqui.";
            case "No posts in your following feed yet" -> "Ainda não há publicações de quem você segue";
            // All-caps navigation headers for different vehicle modes. Each must be passed in
            // capitals to match.
            case "POLICE GPS" -> "GPS POLICIAL";
            case "AMBULANCE GPS" -> "GPS DA AMBULÂNCIA";
            case "GPS NAVIGATION" -> "NAVEGAÇÃO GPS";
            case "LIVE UNIT ROUTE" -> "ROTA DA UNIDADE AO VIVO";
            case "X: OPEN FULL MAP" -> "X: ABRIR MAPA COMPLETO";
            case "Trade request" -> "Pedido de troca";
            // Clock labels that tell in-game time apart from wall-clock time.
            case "Minecraft time" -> "Horário do Minecraft";
            case "Real time" -> "Horário real";
            case "My Photo" -> "Minha foto";
            // Single-word option label. The value agrees in masculine singular.
            case "Separate" -> "Separado";
            // Recording and playback error messages. Each retry instruction is kept in the
            // Portuguese so the user knows whether to tap again or wait.
            case "Could not open microphone or recording was interrupted." -> "Não foi possível abrir o microfone ou a gravação foi interrompida.";
            case "Recording too short. Hold a little longer." -> "Gravação muito curta. Segure um pouco mais.";
            case "Could not play audio. Check your audio device and tap again." -> "Não foi possível reproduzir. Verifique seu dispositivo de áudio e toque novamente.";
            case "Could not decode the recording. Tap again." -> "Não foi possível decodificar a gravação. Toque novamente.";
            case "Download failed. Tap again." -> "Falha no download. Toque novamente.";
            case "Voice upload was interrupted. Your recording is saved; retry." -> "Envio de áudio interrompido. Gravação salva; tente novamente.";
            case "Voice download timed out. Tap again." -> "O download de áudio expirou. Toque novamente.";
            // Device-timeout messages for the output device and the microphone are separate keys,
            // so each keeps its own subject in Portuguese.
            case "Audio device is not responding. Try again." -> "O dispositivo de áudio não responde. Tente novamente.";
            case "Microphone is not responding. Try again." -> "O microfone não responde. Tente novamente.";
            case "Audio device is busy. Wait a moment and retry." -> "O dispositivo de áudio está ocupado. Aguarde e tente novamente.";
            // Feed and mute toggles. "Unmute" and "Mute" are separate exact keys, so neither
            // matches as part of the other.
            case "No new activity" -> "Nenhuma nova atividade";
            case "Unmute" -> "Ativar som";
            case "Mute" -> "Silenciar";
            case "Tap to retry" -> "Toque para tentar novamente";
            // Group creation and group-info screen labels, confirmation prompts and validation
            // messages.
            case "New group" -> "Novo grupo";
            case "Group info" -> "Informações do grupo";
            case "Create" -> "Criar";
            case "You are no longer a member" -> "Você não é mais membro";
            case "A name. A shared conversation." -> "Um nome. Uma conversa compartilhada.";
            case "Change photo" -> "Alterar foto";
            // Member-count suffix with a leading space. The longer key " members · group info"
            // further down is matched separately, so a caller must pass the full combined fragment
            // to get the combined translation.
            case " members" -> " membros";
            case "Group name" -> "Nome do grupo";
            case "ADD MEMBER" -> "ADICIONAR MEMBRO";
            case "MEMBERS" -> "MEMBROS";
            case "No contacts to add" -> "Nenhum contato para adicionar";
            case "Add contacts in Messages > Requests." -> "Adicione contatos em Mensagens > Pedidos.";
            // "Admin" and "You · Admin" are separate keys. The middle dot and the spaces around it
            // must match exactly.
            case "Admin" -> "Administrador";
            case "You · Admin" -> "Você · Administrador";
            case "Only selected contacts will be added." -> "Somente os contatos selecionados serão adicionados.";
            case "Leave group" -> "Sair do grupo";
            case "Creating…" -> "Criando…";
            case "Leave this group?" -> "Sair deste grupo?";
            case "Remove this member?" -> "Remover este membro?";
            case "Access to group history will end." -> "O acesso ao histórico do grupo será encerrado.";
            // The admin-succession note for leaving a group is kept word for word in meaning so
            // the confirmation still warns about who takes over.
            case "The next member becomes admin." -> "O próximo membro será administrador.";
            case "Yes, continue" -> "Sim, continuar";
            case "Enter a valid group name." -> "Digite um nome de grupo válido.";
            case "Select at least one contact." -> "Selecione pelo menos um contato.";
            case "This group is unavailable" -> "Este grupo está indisponível";
            // Compound fragment with a leading space. Text passed as " members" alone matches the
            // shorter key above instead.
            case " members · group info" -> " membros · informações do grupo";
            case "Your conversation starts here" -> "Sua conversa começa aqui";
            case "Say hello to your group." -> "Diga olá ao seu grupo.";
            case "Loading photo…" -> "Carregando foto…";
            // Fragment with a leading space for a photo count followed by a scroll hint.
            case " photos · scroll" -> " fotos · rolar";
            case "Add a caption (optional)" -> "Adicionar legenda (opcional)";
            case "Set group photo" -> "Definir foto do grupo";
            case "Could not prepare photo." -> "Não foi possível preparar a foto.";
            case "My posts" -> "Minhas publicações";
            case "50 active posts per app. Archives are private." -> "50 publicações ativas por app. O arquivo é privado.";
            case "Archive" -> "Arquivar";
            case "Restore" -> "Restaurar";
            // Voice-note recorder states, all-caps status words and hold-to-record hints. "Hold to
            // record" and "Touch and hold to record" are separate keys.
            case "Voice note" -> "Nota de voz";
            case "RECORDING" -> "GRAVANDO";
            case "PREPARING" -> "PREPARANDO";
            case "VOICE NOTE" -> "NOTA DE VOZ";
            case "READY TO RECORD" -> "PRONTO PARA GRAVAR";
            case "Release to finish" -> "Solte para terminar";
            case "Preparing your voice note" -> "Preparando sua nota de voz";
            case "Listen before sending" -> "Ouça antes de enviar";
            case "Touch and hold to record" -> "Toque e segure para gravar";
            case "Hold to record" -> "Segure para gravar";
            case "Stop" -> "Parar";
            case "Listen" -> "Ouvir";
            // Admin player-search and moderation panel text, including ban, role and sync-result
            // messages.
            case "Search players" -> "Buscar jogadores";
            case "Search name or UUID" -> "Buscar nome ou UUID";
            case "Access denied" -> "Acesso negado";
            case "Manage your community" -> "Gerencie sua comunidade";
            case "PLAYERS" -> "JOGADORES";
            case "RESTRICTED" -> "RESTRITOS";
            case "Find" -> "Buscar";
            case "Updating…" -> "Atualizando…";
            case "Select to manage" -> "Selecione para gerenciar";
            case "Loading players" -> "Carregando jogadores";
            case "Search by name or UUID" -> "Busque por nome ou UUID";
            case "Player management" -> "Gerenciamento de jogadores";
            case "APP ACCESS" -> "ACESSO A APPS";
            // Status words such as "Banned", "Allowed" and "Protected" are shown as single words.
            // The Portuguese values are masculine singular.
            case "Banned" -> "Banido";
            case "Allowed" -> "Permitido";
            case "Unban" -> "Desbanir";
            case "Protected" -> "Protegido";
            case "Ban" -> "Banir";
            case "Panel access" -> "Acesso ao painel";
            // The role texts keep their middle-dot separators, so each key needs the exact dot and
            // surrounding spaces.
            case "OP is managed by the server" -> "OP é gerenciado pelo servidor";
            case "Moderator · manages app bans" -> "Moderador · gerencia banimentos de apps";
            case "Player · no panel access" -> "Jogador · sem acesso ao painel";
            case "Remove moderator" -> "Remover moderador";
            case "Appoint moderator" -> "Nomear moderador";
            case "Only OP can change assignments" -> "Somente OP pode alterar atribuições";
            case "Back to players" -> "Voltar aos jogadores";
            case "Waiting for the server…" -> "Aguardando o servidor…";
            case "Changes saved" -> "Alterações salvas";
            // Moderation result messages. Each ends with an instruction (review, check
            // permissions, refresh) that the Portuguese keeps.
            case "Details changed. Review and try again." -> "Os dados mudaram. Revise e tente novamente.";
            case "Denied. Check your permissions." -> "Negado. Verifique suas permissões.";
            case "Player not found. Refresh the list." -> "Jogador não encontrado. Atualize a lista.";
            case "No response. Refresh to check the result." -> "Sem resposta. Atualize para verificar o resultado.";
            case "Permissions synced with the server" -> "Permissões sincronizadas com o servidor";
            case "Unable to complete. Try again." -> "Não foi possível concluir. Tente novamente.";
            case "Apply this change to this player?" -> "Aplicar esta alteração ao jogador?";
            case "Apply" -> "Aplicar";
            case "Moderator" -> "Moderador";
            case "Checking access" -> "Verificando acesso";
            // The Portuguese value adds words ("deste app") that are not in the key. The
            // translated line is therefore longer than the English one.
            case "You are banned" -> "Você está banido deste app";
            case "Talk to an admin." -> "Fale com um administrador.";
            case "Back to home" -> "Voltar ao início";
            // Feed-empty and miscellaneous labels; "Hold to ear" becomes a phrase about raising
            // the phone to the ear.
            case "Your following feed is empty" -> "Seu feed de seguindo está vazio";
            case "Posts from people you follow appear here" -> "Publicações de quem você segue aparecem aqui";
            case "You won" -> "Você venceu";
            case "Hold to ear" -> "Levar ao ouvido";
            case "Search apps" -> "Buscar apps";
            // "Clear Night" is its own key. Passing "Clear" alone matches a different case further
            // down.
            case "Clear Night" -> "Noite limpa";
            case "Change PIN" -> "Alterar PIN";
            case "Add contact" -> "Adicionar contato";
            case "Search conversations" -> "Buscar conversas";
            case "Phone Model" -> "Modelo do telefone";
            case "Your phone. A new look." -> "Seu telefone. Um novo visual.";
            // Music import screen: file requirements, picker errors and import results.
            case "Add Music" -> "Adicionar música";
            case "Add your own music" -> "Adicione sua própria música";
            case "Choose an audio file from your device" -> "Escolha um arquivo de áudio do dispositivo";
            case "File requirements" -> "Requisitos do arquivo";
            case "Supported types" -> "Tipos suportados";
            case "Maximum file size" -> "Tamanho máximo";
            case "Maximum duration" -> "Duração máxima";
            // The duration value "7 minutes" is keyed as one literal. A caller formatting another
            // number gets no match and shows English.
            case "7 minutes" -> "7 minutos";
            case "Audio channels" -> "Canais de áudio";
            case "Mono or stereo" -> "Mono ou estéreo";
            case "Choose music from files" -> "Escolher música dos arquivos";
            case "The selected file stays on this device" -> "O arquivo selecionado fica neste dispositivo";
            case "Choose a music file" -> "Escolher um arquivo de música";
            case "Could not open the file picker" -> "Não foi possível abrir o seletor de arquivos";
            case "The file could not be read" -> "Não foi possível ler o arquivo";
            case "Track added" -> "Faixa adicionada";
            case "Could not add the track" -> "Não foi possível adicionar a faixa";
            // The accepted formats and the 50 MB size are literals inside the keys. Changing the
            // limits in the English text means adding or editing keys here too.
            case "Only OGG and WAV are supported" -> "Somente OGG e WAV são suportados";
            case "The file is larger than 50 MB" -> "O arquivo excede 50 MB";
            case "The audio is too long to process" -> "O áudio é longo demais";
            case "The audio file is invalid or unsupported" -> "Arquivo de áudio inválido ou não suportado";
            case "The track could not be copied to the library" -> "Não foi possível copiar a faixa para a biblioteca";
            // Music library tabs and favorites texts. " favorites" with its leading space is a
            // count suffix distinct from "Favorites".
            case "Favorites" -> "Favoritos";
            case "Songs" -> "Músicas";
            case "Songs you like" -> "Músicas que você gosta";
            case " favorites" -> " favoritos";
            case "No favorites yet" -> "Ainda não há favoritos";
            case "Songs you heart will appear here" -> "As músicas que você curtir aparecem aqui";
            // Passcode-change texts. The Portuguese uses "PIN" here, while other passcode keys
            // further down use "código", depending on which key the caller passes.
            case "New Passcode" -> "Novo PIN";
            case "Passcode Changed" -> "PIN alterado";
            case "Choose a new 4-digit PIN" -> "Escolha um novo PIN de 4 dígitos";
            case "Contacts and messages were kept" -> "Contatos e mensagens preservados";
            case "Minecraft account and device preferences" -> "Conta do Minecraft e preferências do dispositivo";
            case "MPhone account" -> "Conta MPhone";
            case "No matching settings" -> "Nenhuma configuração correspondente";
            // "Lock" becomes the noun "Bloqueio". The separate "Locked" key above gives the
            // adjective "Bloqueado".
            case "Lock" -> "Bloqueio";
            case "Both" -> "Ambos";
            case "Built-in" -> "Integrados";
            case "My Photos" -> "Minhas fotos";
            case "Applied" -> "Aplicado";
            // Messages for an optional embedded-browser feature, keyed exactly with their
            // punctuation, including three periods.
            case "YouTube browser could not start" -> "Não foi possível iniciar o navegador do YouTube";
            case "Preparing YouTube..." -> "Preparando YouTube...";
            case "MCEF is required for YouTube" -> "YouTube requer MCEF";
            case "MCEF is completely optional." -> "MCEF é totalmente opcional.";
            case "All other phone features keep working without it." -> "Todas as outras funções do telefone continuam funcionando sem ele.";
            // Marketplace navigation, categories and listing-status labels. Status words are
            // masculine singular ("Ativo", "Vendido", "Expirado") to match the Portuguese word for
            // listing.
            case "Market" -> "Mercado";
            case "My listings" -> "Meus anúncios";
            case "↔ Trade" -> "↔ Troca";
            case "Cars" -> "Veículos";
            case "Houses" -> "Casas";
            case "Items" -> "Itens";
            case "Active" -> "Ativo";
            case "Sold" -> "Vendido";
            case "Expired" -> "Expirado";
            case "Unavailable" -> "Indisponível";
            // "Review" is a status label here and maps to "Em análise" (under review), not to a
            // verb.
            case "Review" -> "Em análise";
            // Greeting prefix ending with ": ". The listing title is appended after the value, and
            // the trailing space keeps them apart.
            case "Hi, I'm interested in your Marketplace listing: " -> "Olá, tenho interesse no seu anúncio do Marketplace: ";
            // Marketplace result and validation messages. Numeric limits (64 characters, 1,000
            // favorites, 50 active listings) are literal in keys and values.
            case "Listing published" -> "Anúncio publicado";
            case "Listing updated" -> "Anúncio atualizado";
            case "Listing removed" -> "Anúncio removido";
            case "Purchase successful. Receipt saved." -> "Compra concluída. Recibo salvo.";
            case "Insufficient Funds" -> "Saldo insuficiente";
            case "Listing changed. Review the new details." -> "O anúncio mudou. Revise os detalhes.";
            case "You cannot buy your own listing." -> "Você não pode comprar seu próprio anúncio.";
            case "This listing is no longer available." -> "Este anúncio não está mais disponível.";
            case "Contact the seller to arrange this sale." -> "Contate o vendedor para combinar a venda.";
            case "Payment needs server review. Do not pay again." -> "O pagamento precisa de análise do servidor. Não pague novamente.";
            case "Could not save. Check Purchases before retrying." -> "Não foi possível salvar. Verifique suas compras antes de tentar novamente.";
            case "Enter a title (up to 64 characters)." -> "Digite um título de até 64 caracteres.";
            case "Description or location is too long." -> "A descrição ou localização é longa demais.";
            case "Enter a valid non-negative whole amount." -> "Digite um valor inteiro válido não negativo.";
            case "Select an available Bank currency." -> "Selecione uma moeda disponível no banco.";
            case "Check your category and minimum/maximum price." -> "Verifique a categoria e os preços mínimo e máximo.";
            case "Choose Cars, Houses, Items or Others." -> "Escolha Veículos, Casas, Itens ou Outros.";
            case "Remove formatting/control characters from the text." -> "Remova caracteres de formatação e controle do texto.";
            // The thousands separator changes from "1,000" in the key to "1.000" in the value,
            // following Portuguese number style. The key still has to use the comma to match.
            case "Favorite limit reached (1,000). Remove a saved listing." -> "Limite de favoritos atingido (1.000). Remova um anúncio salvo.";
            case "Photo unavailable or photo limit reached." -> "Foto indisponível ou limite de fotos atingido.";
            case "Active listing limit reached (50)." -> "Limite de anúncios ativos atingido (50).";
            case "Messaging this seller is blocked." -> "Mensagens para este vendedor estão bloqueadas.";
            case "You cannot change this listing." -> "Você não pode alterar este anúncio.";
            // Rate-limit and account-state messages for marketplace requests.
            case "Please wait a moment and try again." -> "Aguarde um momento e tente novamente.";
            case "Bank account unavailable. Open Bank." -> "Conta bancária indisponível. Abra o banco.";
            case "Choose a currency for price filters." -> "Escolha uma moeda para filtrar preços.";
            case "Request failed. Refresh and try again." -> "Pedido falhou. Atualize e tente novamente.";
            // Listing form placeholders and form headings. "Listing title" and "Describe what you
            // are selling…" act as input hints, with the single ellipsis character in the second.
            case "Listing title" -> "Título do anúncio";
            case "Describe what you are selling…" -> "Descreva o que você vende…";
            case "Location (optional)" -> "Localização (opcional)";
            case "Photo upload timed out. Select it again." -> "O envio da foto expirou. Selecione novamente.";
            case "No reply yet. Check the same listing request." -> "Ainda sem resposta. Verifique o mesmo pedido de anúncio.";
            // "Post a listing" and "Publish listing" are separate keys that both map to "Publicar
            // anúncio". "+ Post a listing" further down keeps its plus sign in the value.
            case "Post a listing" -> "Publicar anúncio";
            case "Edit listing" -> "Editar anúncio";
            case "Find a buyer on your server" -> "Encontre um comprador no seu servidor";
            case "LISTING INFORMATION" -> "DADOS DO ANÚNCIO";
            // All-caps trade headings start with a double-arrow glyph that must match exactly.
            case "↔ ITEM TRADING" -> "↔ TROCA DE ITENS";
            case "Describe the items you want. Players send offers; the trade completes when both approve." -> "Descreva os itens desejados. Jogadores enviam ofertas; a troca termina quando ambos aprovam.";
            case "No Bank account required." -> "Não é necessária conta bancária.";
            case "PRICE & CURRENCY" -> "PREÇO E MOEDA";
            case "Open Bank" -> "Abrir banco";
            case "Enter a whole amount" -> "Digite um valor inteiro";
            case "Price is in the smallest currency unit." -> "O preço usa a menor unidade da moeda.";
            case "DESCRIPTION & LOCATION" -> "DESCRIÇÃO E LOCALIZAÇÃO";
            // A key of just the ellipsis character maps to the same character, the same as the
            // default result.
            case "…" -> "…";
            case "Choose from Gallery · tap to remove" -> "Escolher da Galeria · toque para remover";
            case "↔ Item trades available" -> "↔ Troca de itens disponível";
            case "Contact the seller to arrange a sale" -> "Contate o vendedor para combinar a venda";
            case "Players can send trade requests on item listings." -> "Jogadores podem enviar pedidos de troca nos anúncios de itens.";
            case "Publish when your listing is ready." -> "Publique quando seu anúncio estiver pronto.";
            case "Check request" -> "Verificar pedido";
            case "Publish listing" -> "Publicar anúncio";
            case "Save changes" -> "Salvar alterações";
            // Filter screen labels and sort options. "Minimum" and "Maximum" are full words here,
            // while other keys give shorter range labels.
            case "Minimum" -> "Mínimo";
            case "Maximum" -> "Máximo";
            case "Filters" -> "Filtros";
            case "Find exactly what you need" -> "Encontre o que você precisa";
            case "CATEGORY" -> "CATEGORIA";
            case "↔ TRADE LISTINGS" -> "↔ ANÚNCIOS DE TROCA";
            case "Item listings use mutual trade offers." -> "Anúncios de itens usam ofertas de troca mútua.";
            case "PRICE RANGE" -> "FAIXA DE PREÇO";
            case "Currency: All" -> "Moeda: Todas";
            case "SORT BY" -> "ORDENAR POR";
            case "Newest" -> "Mais recentes";
            case "Oldest" -> "Mais antigos";
            case "Lowest price" -> "Menor preço";
            case "Highest price" -> "Maior preço";
            case "Most viewed" -> "Mais vistos";
            case "Favorites only" -> "Somente favoritos";
            case "Apply filters" -> "Aplicar filtros";
            // Listing detail screen texts, including seller and description headings in capitals.
            case "Listing details" -> "Detalhes do anúncio";
            case "A closer look at your next find" -> "Conheça sua próxima descoberta";
            case "Loading listing" -> "Carregando anúncio";
            case "If this listing is unavailable, return to the market and try again." -> "Se o anúncio estiver indisponível, volte ao mercado e tente novamente.";
            case "SELLER" -> "VENDEDOR";
            case "Location not provided" -> "Localização não informada";
            case "DESCRIPTION" -> "DESCRIÇÃO";
            case "Send a trade request. Both players must be online." -> "Envie um pedido de troca. Ambos devem estar online.";
            case "Edit" -> "Editar";
            case "Pause" -> "Pausar";
            case "Relist" -> "Republicar";
            case "Payment locked for server review." -> "Pagamento bloqueado para análise do servidor.";
            case "Only you can manage this listing." -> "Somente você pode gerenciar este anúncio.";
            // Filled-heart "♥ Saved" is distinct from the outline-heart "♡ Save" above and the
            // diamond variants further down. Each symbol makes a separate key.
            case "♥ Saved" -> "♥ Salvo";
            case "Message seller" -> "Enviar mensagem ao vendedor";
            case "↔ Send Trade" -> "↔ Enviar troca";
            case "Message the seller to arrange this sale." -> "Envie mensagem ao vendedor para combinar a venda.";
            // Marketplace account page, purchase history and home screen texts.
            case "Your Marketplace" -> "Seu Marketplace";
            case "Your listings, purchases and saved finds" -> "Seus anúncios, compras e favoritos";
            case "MARKETPLACE ACCOUNT" -> "CONTA MARKETPLACE";
            case "Purchases" -> "Compras";
            case "My trades" -> "Minhas trocas";
            case "Your first find is waiting" -> "Sua primeira descoberta espera por você";
            case "Your purchases and sales will appear here." -> "Suas compras e vendas aparecerão aqui.";
            // Prefixes ending in a space, with the other party's name appended after the value.
            case "Bought from " -> "Comprado de ";
            case "Sold to " -> "Vendido para ";
            case "Mark notifications read" -> "Marcar notificações como lidas";
            case "Search listings…" -> "Buscar anúncios…";
            case "Your server's market · Buy, sell, explore" -> "O mercado do seu servidor · Compre, venda, explore";
            case "WALLET" -> "CARTEIRA";
            case "Filter" -> "Filtrar";
            case "Loading listings…" -> "Carregando anúncios…";
            case "No listings found" -> "Nenhum anúncio encontrado";
            case "Try a different category or filter. You can post the first listing." -> "Tente outra categoria ou filtro. Você pode publicar o primeiro anúncio.";
            case "+ Post a listing" -> "+ Publicar anúncio";
            // Count suffix with a leading space, e.g. "5" + value gives "5 anúncios".
            case " listings" -> " anúncios";
            case "NEW" -> "NOVO";
            case "Manage" -> "Gerenciar";
            // Trade chat and trade lifecycle messages. Each describes an item-custody state, and
            // the Portuguese keeps the statement of where items go.
            case "Trade chat" -> "Chat da troca";
            case "Discuss your trade here." -> "Converse sobre sua troca aqui.";
            case "Waiting…" -> "Aguardando…";
            case "Trade request sent." -> "Pedido de troca enviado.";
            case "Trade opened. Add your items." -> "Troca aberta. Adicione seus itens.";
            case "Offer changed. Approvals reset." -> "Oferta alterada. Aprovações reiniciadas.";
            case "Approved. Waiting for the other player." -> "Aprovado. Aguardando o outro jogador.";
            case "Trade complete. Items are delivered automatically." -> "Troca concluída. Os itens são entregues automaticamente.";
            case "Trade cancelled. Items return to your inventory automatically." -> "Troca cancelada. Os itens retornam ao inventário automaticamente.";
            case "You cannot trade the phone you are using." -> "Você não pode trocar o telefone que está usando.";
            case "Item delivered to your inventory." -> "Item entregue ao seu inventário.";
            case "Inventory full. Your item remains safely stored." -> "Inventário cheio. Seu item continua guardado com segurança.";
            case "Offer or inventory changed. Refresh and select again." -> "A oferta ou inventário mudou. Atualize e selecione novamente.";
            // Trade rule messages. The 8-stack cap is a literal inside the key, so it must match
            // the caller's exact sentence.
            case "One player already has an open trade." -> "Um jogador já tem uma troca aberta.";
            case "The other player must be online and have a phone." -> "O outro jogador deve estar online e ter um telefone.";
            case "Trading is available for item listings only." -> "Trocas estão disponíveis somente em anúncios de itens.";
            case "You can offer up to 8 item stacks." -> "Você pode oferecer até 8 pilhas de itens.";
            case "Make inventory space for your waiting items." -> "Libere espaço no inventário para seus itens pendentes.";
            case "This item's data is too large to trade." -> "Os dados deste item são grandes demais para a troca.";
            case "The item's mod is unavailable. Custody is retained." -> "O mod do item está indisponível. O item continua guardado.";
            // Custody-journal warning, keyed as one long sentence. Any wording change on the
            // English side drops it back to English.
            case "Trade storage needs verification. Custody journal retained; contact an admin." -> "O registro da troca precisa de verificação. Itens preservados; contate um administrador.";
            case "Trade ended. Returns arrive in your inventory automatically." -> "Troca encerrada. Devoluções chegam ao inventário automaticamente.";
            case "Direct Sell was removed. Send a trade request." -> "A venda direta foi removida. Envie um pedido de troca.";
            case "Trade request failed. Refresh." -> "O pedido de troca falhou. Atualize.";
            case "Message reply delayed. Check the conversation." -> "Resposta da mensagem atrasada. Verifique a conversa.";
            case "Reply delayed. Refresh and check the current trade." -> "Resposta atrasada. Atualize e verifique a troca atual.";
            // Trade screen labels: offer headings, approval buttons and readiness states.
            case "Trade" -> "Troca";
            case "Marketplace · secure item trading" -> "Marketplace · troca segura de itens";
            case "Auto delivery" -> "Entrega automática";
            case "Your offer" -> "Sua oferta";
            // Leading-space suffix with a middle dot, appended after a player name.
            case " · offer" -> " · oferta";
            case "SELECT FROM YOUR INVENTORY" -> "SELECIONE DO INVENTÁRIO";
            case "Tap your own offer to return an item." -> "Toque na sua oferta para recuperar um item.";
            case "Changing an offer resets both approvals." -> "Alterar a oferta reinicia ambas as aprovações.";
            case "Working…" -> "Processando…";
            case "Withdraw approval" -> "Retirar aprovação";
            case "Approve" -> "Aprovar";
            case "Cancel trade" -> "Cancelar troca";
            // Check-mark glyph followed by a space, kept in the value.
            case "✓ Ready" -> "✓ Pronto";
            case "Waiting" -> "Aguardando";
            // Incoming and outgoing trade-request texts and post-trade hints.
            case "This player wants to trade items with you." -> "Este jogador quer trocar itens com você.";
            case "Request sent. Waiting for the player to accept." -> "Pedido enviado. Aguardando o jogador aceitar.";
            case "Accept trade" -> "Aceitar troca";
            case "Cancel request" -> "Cancelar pedido";
            case "Trade completed" -> "Troca concluída";
            case "Start a new trade" -> "Iniciar nova troca";
            case "Tap Send Trade on an item listing. Both players must be online." -> "Toque em Enviar troca em um anúncio de itens. Ambos devem estar online.";
            case "Automatic delivery" -> "Entrega automática";
            // Long delivery explanation keyed as a single sentence. The Portuguese keeps its
            // two-part structure, first the room-in-inventory advice and then the offline returns.
            case "Items go straight to your inventory. Make room if it is full; offline returns arrive on login." -> "Os itens vão ao inventário. Libere espaço se estiver cheio; devoluções offline chegam ao entrar.";
            case "No items waiting" -> "Nenhum item pendente";
            case "Auto" -> "Automático";
            // All-caps offer-builder labels and the custody notice for added items.
            case "ADD TO OFFER" -> "ADICIONAR À OFERTA";
            case "Select all" -> "Selecionar tudo";
            case "Add item" -> "Adicionar item";
            case "Added items remain in server custody until the trade ends." -> "Itens adicionados ficam guardados no servidor até a troca terminar.";
            // Approval confirmation dialog. The empty-side warning at 437 is kept so the user
            // still sees that nothing comes back.
            case "Are you sure?" -> "Tem certeza?";
            case "YOU GIVE" -> "VOCÊ ENTREGA";
            case "No items" -> "Nenhum item";
            case "YOU RECEIVE" -> "VOCÊ RECEBE";
            case "Offer changed. Go back and review it." -> "A oferta mudou. Volte e revise.";
            case "You will give these items without receiving anything." -> "Você entregará estes itens sem receber nada.";
            case "The trade completes when both players approve." -> "A troca termina quando ambos os jogadores aprovam.";
            case "Yes, approve" -> "Sim, aprovar";
            case "Go back" -> "Voltar";
            // Three-period spelling of the saving state. It maps to the same "Salvando…" (with the
            // ellipsis character) as the ellipsis-spelled key above, so both spellings give the
            // same output.
            case "Saving..." -> "Salvando…";
            // All-caps section headings for listing state and purchase history.
            case "ACTIVE" -> "ATIVO";
            case "SOLD" -> "VENDIDO";
            case "PURCHASES" -> "COMPRAS";
            case "AUTOMATIC DELIVERY" -> "ENTREGA AUTOMÁTICA";
            // Social profile subtitles and short labels shared by several social screens.
            case "Minecraft player • X user" -> "Jogador de Minecraft • usuário do X";
            case "Start a conversation" -> "Inicie uma conversa";
            case "Photo" -> "Foto";
            case "Location" -> "Localização";
            case "Lumi post" -> "Publicação do Lumi";
            case "Lumi user" -> "Usuário do Lumi";
            case "X Profile" -> "Perfil do X";
            case "Profile" -> "Perfil";
            case "Player" -> "Jogador";
            case "Edit profile" -> "Editar perfil";
            // Follow-button states. "Following" and "Requested" are the states after a tap,
            // "Follow" the initial one.
            case "Following" -> "Seguindo";
            case "Requested" -> "Solicitado";
            case "Follow" -> "Seguir";
            // One-space variant of the joined-date prefix. Its value also has one space, the same
            // as the two-space key above.
            case "▣ Joined " -> "▣ Entrou em ";
            case "" -> "";
            case "Followers" -> "Seguidores";
            // Empty-state and delete-confirmation texts for posts.
            case "No posts yet" -> "Ainda não há publicações";
            case "No content in this tab yet" -> "Ainda não há conteúdo nesta aba";
            case "Delete" -> "Excluir";
            case "Delete post?" -> "Excluir publicação?";
            case "This action cannot be undone." -> "Esta ação não pode ser desfeita.";
            case "Cancel" -> "Cancelar";
            case "Write. Share. Connect." -> "Escreva. Compartilhe. Conecte-se.";
            // Photo-attach labels with a leading symbol and two spaces, kept in the values.
            case "▣  Photo" -> "▣  Foto";
            case "▣  Photo added" -> "▣  Foto adicionada";
            // One key, two meanings: when tr equals "Gönder" exactly, the Portuguese verb
            // "Publicar" is returned (a button), and any other tr, including null turned into "",
            // gives the noun "Publicação". Example: text("Gönder", "Post") gives "Publicar",
            // text("x", "Post") gives "Publicação".
            case "Post" -> "Gönder".equals(safeTr) ? "Publicar" : "Publicação";
            // Composer prompt. Its variant ending in "?!" further down is a separate key.
            case "What is happening?" -> "O que está acontecendo?";
            case "Explore" -> "Explorar";
            case "Search players by nickname" -> "Buscar jogadores pelo apelido";
            // Request-list prefixes ending with a space, followed by a count appended after the
            // value.
            case "Incoming " -> "Recebidas ";
            case "Sent " -> "Enviadas ";
            case "Accept" -> "Aceitar";
            case "Decline" -> "Recusar";
            case "Pending: " -> "Pendente: ";
            case "No follow requests" -> "Nenhuma solicitação para seguir";
            case "Pending" -> "Pendente";
            case "Notifications" -> "Notificações";
            // Leading-space suffix appended after a player name. The key without the leading space
            // further down gives the value without it.
            case " wants to follow you" -> " quer seguir você";
            case "Show more" -> "Mostrar mais";
            // Diamond-glyph save toggle pair. Filled and outline glyphs are separate keys with
            // matching values.
            case "◆ Saved" -> "◆ Salvo";
            case "◇ Save" -> "◇ Salvar";
            // Photo picker and post attachment texts.
            case "Photo not found" -> "Foto não encontrada";
            case "Add a photo to the post" -> "Adicione uma foto à publicação";
            case "Choose from gallery or take a photo now" -> "Escolha da galeria ou tire uma foto agora";
            case "No photos in gallery" -> "Nenhuma foto na galeria";
            // Camera and add-selected buttons start with a symbol and two spaces, all kept in the
            // values.
            case "◉  Open camera" -> "◉  Abrir câmera";
            case "▣  Add selected" -> "▣  Adicionar selecionada";
            // Relative-time word for the most recent items.
            case "now" -> "agora";
            // Map heading prefix with two trailing spaces, kept so the distance appended
            // afterwards lines up.
            case "TARGET  " -> "ALVO  ";
            // Unit suffix with a leading space. A separate key without the space further down
            // covers the bare unit word.
            case " blocks" -> " blocos";
            case "CURRENT POSITION" -> "POSIÇÃO ATUAL";
            // Reply thread labels. "○ Reply" carries a circle glyph, while plain "Reply" is a
            // separate key.
            case "Replies" -> "Respostas";
            case "○ Reply" -> "○ Responder";
            case "Send your reply" -> "Envie sua resposta";
            case "Reply" -> "Responder";
            // Two keys differing only in the case of "profile" both map to one value, because
            // matching is case-sensitive and each spelling needs its own entry.
            case "BlockPost Profile" -> "Perfil do BlockPost";
            case "BlockPost profile" -> "Perfil do BlockPost";
            case "Change avatar and cover photo" -> "Alterar avatar e foto de capa";
            case "Bio" -> "Bio";
            // Profile bio hint ending in three periods, unlike most placeholders here that end in
            // the ellipsis character.
            case "Tell people about yourself..." -> "Conte um pouco sobre você...";
            case "Save" -> "Salvar";
            case "Choose one of the gallery buttons above" -> "Escolha um dos botões da galeria acima";
            case "Click a photo" -> "Clique em uma foto";
            case "No photos found in gallery" -> "Nenhuma foto encontrada na galeria";
            case "Select" -> "Selecionar";
            // Home-screen app names. Several different keys map to names shown under icons, so
            // changing an app's English label requires changing its key here.
            case "Messages" -> "Mensagens";
            case "Contacts" -> "Contatos";
            case "Journal" -> "Diário";
            case "Calculator" -> "Calculadora";
            case "Tasks" -> "Tarefas";
            case "Notes" -> "Notas";
            case "Music" -> "Música";
            case "Calendar" -> "Calendário";
            case "Clock" -> "Relógio";
            case "Camera" -> "Câmera";
            case "Gallery" -> "Galeria";
            case "Evidence" -> "Evidências";
            case "Store" -> "Loja";
            case "Bank" -> "Banco";
            case "Codex" -> "Códice";
            case "Forums" -> "Fóruns";
            case "News" -> "Notícias";
            // "Settings" maps to "Ajustes", while other keys containing settings wording use
            // "configurações". Each key gets its own value.
            case "Settings" -> "Ajustes";
            case "Phone" -> "Telefone";
            case "Social" -> "Social";
            case "Chat" -> "Chat";
            // GPS sharing prefix ending in " - ". Coordinates appended after the value keep the
            // same separator.
            case "GPS Location - " -> "Localização GPS - ";
            case "World" -> "Mundo";
            case "All Apps" -> "Todos os apps";
            // Home-layout option names and short words, including the minute abbreviation, which
            // maps to itself.
            case "Classic" -> "Clássico";
            case "Off" -> "Desativado";
            case "min" -> "min";
            // Media source labels. "Unknown" gives the masculine form "Desconhecido".
            case "MPhone Video" -> "Vídeo do MPhone";
            case "MPhone Audio" -> "Áudio do MPhone";
            case "Unknown" -> "Desconhecido";
            // Call screen texts: incoming-call banners, call types and dial-pad tabs.
            case "Incoming video call" -> "Chamada de vídeo recebida";
            case "Incoming call" -> "Chamada recebida";
            // Leading-space unit suffix appended after a seconds count.
            case " seconds" -> " segundos";
            case "Voice call" -> "Chamada de voz";
            case "Video call" -> "Chamada de vídeo";
            case "Camera off" -> "Câmera desligada";
            case "X  Full screen" -> "X  Tela cheia";
            case "Recents" -> "Recentes";
            case "Keypad" -> "Teclado";
            case "Voice" -> "Voz";
            case "No recent calls" -> "Nenhuma chamada recente";
            case "Add contacts from Messages" -> "Adicione contatos pelas Mensagens";
            // Presence suffixes start with " · ". The two-space variants further down are separate
            // keys.
            case " · Online" -> " · Online";
            case " · Offline" -> " · Offline";
            // Phone-number and contact-state messages shown before a call.
            case "4-digit number" -> "número de 4 dígitos";
            case "Not in contacts" -> "Não está nos contatos";
            case "Add this player first" -> "Adicione este jogador primeiro";
            case "This player is blocked" -> "Este jogador está bloqueado";
            // Refers to a required voice component by name. The name stays the same in the value.
            case "Simple Voice Chat unavailable" -> "Simple Voice Chat indisponível";
            // Call outcome labels. Feminine forms ("Perdida", "Recusada", "Cancelada",
            // "Interrompida", "Concluída") agree with the Portuguese word for call. "Busy" and
            // "Offline" stay masculine or unchanged.
            case "Missed" -> "Perdida";
            case "Declined" -> "Recusada";
            case "No answer" -> "Sem resposta";
            case "Busy" -> "Ocupado";
            case "Offline" -> "Offline";
            case "Cancelled" -> "Cancelada";
            case "Interrupted" -> "Interrompida";
            case "Completed" -> "Concluída";
            // Passcode setup flow: create, confirm, saved and mismatch messages.
            case "MPhone Security" -> "Segurança do MPhone";
            case "Create Passcode" -> "Criar código";
            case "Confirm Passcode" -> "Confirmar código";
            case "Passcode Saved" -> "Código salvo";
            case "Choose a 4-digit PIN" -> "Escolha um PIN de 4 dígitos";
            case "Enter the same PIN again" -> "Digite o mesmo PIN novamente";
            case "Your MPhone is protected" -> "Seu MPhone está protegido";
            case "PINs did not match" -> "Os PINs não coincidem";
            // When tr equals "Kaydedildi" exactly the singular "Salvo" is returned, otherwise the
            // plural "Salvos". A null tr takes the plural branch.
            case "Saved" -> "Kaydedildi".equals(safeTr) ? "Salvo" : "Salvos";
            case "Could not save PIN" -> "Não foi possível salvar o PIN";
            case "Contact" -> "Contato";
            case "Message" -> "Mensagem";
            case "Video" -> "Vídeo";
            // When tr equals "Ara" exactly the verb "Ligar" (place a call) is returned, otherwise
            // the noun "Chamada". Example: text("Ara", "Call") gives "Ligar", text(null, "Call")
            // gives "Chamada".
            case "Call" -> "Ara".equals(safeTr) ? "Ligar" : "Chamada";
            // Contact-menu actions. The blocking note keeps its slash-joined pair
            // "chamadas/mensagens".
            case "Remove from contacts" -> "Remover dos contatos";
            case "Block player" -> "Bloquear jogador";
            case "Blocking removes the contact and stops calls/messages" -> "Bloquear remove o contato e impede chamadas/mensagens";
            // Gallery and notification texts. " more" with a leading space is a count suffix.
            case "Photos" -> "Fotos";
            case "Saved to Photos" -> "Salvo em Fotos";
            case "No new notifications" -> "Nenhuma notificação nova";
            case "You're all caught up" -> "Você está em dia";
            case " more" -> " mais";
            // Camera facing labels. "Front" alone maps to "Frontal", while "Back" is handled by
            // the context check two lines below.
            case "Front camera" -> "Câmera frontal";
            case "Back camera" -> "Câmera traseira";
            case "Front" -> "Frontal";
            // When tr equals "Arka" exactly the camera sense "Traseira" is returned, otherwise the
            // navigation sense "Voltar". A caller that needs the rear-camera label must pass that
            // exact tr, or it gets the back-button word.
            case "Back" -> "Arka".equals(safeTr) ? "Traseira" : "Voltar";
            // Call minimize and ending states. "Video calling…" and "Calling…" both end in the
            // ellipsis character.
            case "Minimize" -> "Minimizar";
            case "Minimize video" -> "Minimizar vídeo";
            case "Call ended" -> "Chamada encerrada";
            case "Video calling…" -> "Chamando por vídeo…";
            case "Calling…" -> "Chamando…";
            case "Incoming voice call" -> "Chamada de voz recebida";
            // Direct-message screen texts, including shared-post previews and read receipts with
            // check-mark glyphs.
            case "Lumi DM" -> "DM do Lumi";
            case "Start a private Lumi chat" -> "Inicie uma conversa privada no Lumi";
            case "Lumi Post" -> "Publicação do Lumi";
            case "Shared post could not be opened" -> "Não foi possível abrir a publicação compartilhada";
            case "Photo post" -> "Publicação com foto";
            case "Open post ›" -> "Abrir publicação ›";
            case "Read ✓✓" -> "Lida ✓✓";
            case "Sent ✓" -> "Enviada ✓";
            // Leading-space typing suffix appended after a name. The value keeps the space and the
            // ellipsis character.
            case " is typing…" -> " está digitando…";
            case "Follow first to send a message" -> "Siga primeiro para enviar uma mensagem";
            // Reply prefix ending with ": ", followed by quoted text appended after the value.
            case "Reply: " -> "Resposta: ";
            case "Message…" -> "Mensagem…";
            case "Send Photo" -> "Enviar foto";
            case "Send selected photo" -> "Enviar foto selecionada";
            // Bank and money-transfer screens: account states, balance, recipient picker and
            // confirmation.
            case "Account" -> "Conta";
            case "Transfer" -> "Transferência";
            case "Connecting account" -> "Conectando conta";
            case "Not installed on the server" -> "Não instalado no servidor";
            case "Account unavailable" -> "Conta indisponível";
            case "Refresh" -> "Atualizar";
            case "Connected" -> "Conectado";
            case "Available balance" -> "Saldo disponível";
            case "Currency" -> "Moeda";
            case "Send money" -> "Enviar dinheiro";
            case "Balances" -> "Saldos";
            case "currencies" -> "moedas";
            case "Recipient" -> "Destinatário";
            case "Select contact" -> "Selecionar contato";
            case "Online" -> "Online";
            case "Denomination" -> "Denominação";
            case "Unit" -> "Unidade";
            case "Amount" -> "Valor";
            case "Available" -> "Disponível";
            // "Amount too large" and "Amount is too large" are two keys with slightly different
            // values. The caller's exact phrasing decides which applies.
            case "Amount too large" -> "Valor muito alto";
            case "Insufficient" -> "Insuficiente";
            case "To send" -> "A enviar";
            case "Processing" -> "Processando";
            case "Continue" -> "Continuar";
            case "Select recipient" -> "Selecionar destinatário";
            case "Search contacts" -> "Buscar contatos";
            case "No contacts yet" -> "Ainda não há contatos";
            case "No matching contacts" -> "Nenhum contato correspondente";
            case "contacts" -> "contatos";
            case "Confirm transfer" -> "Confirmar transferência";
            case "Send" -> "Enviar";
            // Transfer error messages, one per refusal cause. Each key needs the exact sentence,
            // with no final period.
            case "Recipient not found" -> "Destinatário não encontrado";
            case "Recipient is not a contact" -> "O destinatário não está nos contatos";
            case "You cannot transfer to yourself" -> "Você não pode transferir para si mesmo";
            case "Invalid amount" -> "Valor inválido";
            case "Amount is too large" -> "O valor é muito alto";
            case "Insufficient balance" -> "Saldo insuficiente";
            case "Bank account unavailable" -> "Conta bancária indisponível";
            case "Lightman's Currency is unavailable" -> "Lightman's Currency está indisponível";
            case "Wait before trying again" -> "Aguarde antes de tentar novamente";
            // Messages for an unclear transfer outcome. They keep the advice to check the balance
            // before sending again, so the user is not pushed into a second transfer.
            case "This transfer was already processed" -> "Esta transferência já foi processada";
            case "Verifying transfer result" -> "Verificando resultado da transferência";
            case "Check balance before resending" -> "Confira o saldo antes de reenviar";
            case "The server did not respond" -> "O servidor não respondeu";
            case "Transfer could not be completed" -> "Não foi possível concluir a transferência";
            case "Transfer complete" -> "Transferência concluída";
            case "Money received" -> "Dinheiro recebido";
            // Follower lists, photo viewer and comment texts.
            case "No followers yet" -> "Ainda não há seguidores";
            case "Not following anyone yet" -> "Ainda não segue ninguém";
            // " of " with spaces on both sides joins two numbers, e.g. "2" + value + "5" gives "2
            // de 5".
            case " of " -> " de ";
            case "Photo unavailable" -> "Foto indisponível";
            case "Tap photo or back to close" -> "Toque na foto ou em voltar para fechar";
            case "Post unavailable" -> "Publicação indisponível";
            case "No comments yet" -> "Ainda não há comentários";
            case "Add a comment…" -> "Adicione um comentário…";
            case "Share in Lumi DM" -> "Compartilhar no DM do Lumi";
            // "Sent" gives masculine "Enviado", while "Sent ✓" above gives feminine "Enviada ✓".
            // The two keys are independent.
            case "Sent" -> "Enviado";
            case "Follow someone first to share posts" -> "Siga alguém primeiro para compartilhar publicações";
            case "Close" -> "Fechar";
            // Deletion warning whose value uses the feminine pronoun "Ela", agreeing with the
            // Portuguese word for post.
            case "It will also be permanently removed from your profile." -> "Ela também será removida permanentemente do seu perfil.";
            // Notes app labels. "‹ Notes" keeps its left-angle glyph as a back link.
            case "Note" -> "Nota";
            case "‹ Notes" -> "‹ Notas";
            case "New Note" -> "Nova nota";
            case "Edit Note" -> "Editar nota";
            case "Title" -> "Título";
            case "Delete Note" -> "Excluir nota";
            case "Write something…" -> "Escreva algo…";
            // Match screen texts. "IT'S A MATCH" and "IT'S A MATCH!" further down are separate
            // keys differing only by the exclamation mark.
            case "MINDER MATCH" -> "MATCH DO MINDER";
            case "IT'S A MATCH" -> "DEU MATCH";
            // Sentence pieces joined around a name: "You and " + name + " liked each other."
            // becomes "Você e " + name + " curtiram um ao outro."
            case "You and " -> "Você e ";
            case " liked each other." -> " curtiram um ao outro.";
            case "Send the first message and start chatting." -> "Envie a primeira mensagem e comece a conversar.";
            case "This match is no longer active" -> "Este match não está mais ativo";
            case "Write a message…" -> "Escreva uma mensagem…";
            // Block and unblock toggles for a chat.
            case "Unblock" -> "Desbloquear";
            case "Block" -> "Bloquear";
            case "Back to matches" -> "Voltar aos matches";
            case "Delete message" -> "Excluir mensagem";
            // Calendar fragments "Minecraft Month ", "Minecraft Day " and "Today: Day " end in a
            // space before a number appended after the value.
            case "Lumi Profile" -> "Perfil do Lumi";
            case "Blocked" -> "Bloqueado";
            case "Posts" -> "Publicações";
            case "Minecraft Month " -> "Mês do Minecraft ";
            case "Selected" -> "Selecionado";
            case "Minecraft Day " -> "Dia do Minecraft ";
            case "Today: Day " -> "Hoje: Dia ";
            // Game score prefixes ending in a space. "Best " here and "Best: " further down are
            // distinct keys.
            case "Score " -> "Pontuação ";
            case "Best " -> "Melhor ";
            // Runner game prompts, game-over and pause texts.
            case "Restart" -> "Reiniciar";
            case "Jump" -> "Pular";
            case "Start" -> "Iniciar";
            case "Press SPACE or tap the screen" -> "Pressione ESPAÇO ou toque na tela";
            case "The Creeper caught you!" -> "O Creeper pegou você!";
            case "Run from the Creepers" -> "Fuja dos Creepers";
            case "Time your jumps carefully" -> "Acerte o tempo dos seus pulos";
            case "Game Over" -> "Fim de jogo";
            case "Paused" -> "Pausado";
            case "Tap the center to restart" -> "Toque no centro para reiniciar";
            case "Tap the center to continue" -> "Toque no centro para continuar";
            // Messaging home texts. "Requests  " with two trailing spaces is distinct from
            // "Requests", presumably to leave room for a count after it.
            case "+ Add" -> "+ Adicionar";
            case "Chats" -> "Conversas";
            case "Requests  " -> "Solicitações  ";
            case "Requests" -> "Solicitações";
            case "No conversations yet" -> "Ainda não há conversas";
            case "Open Requests to add a player" -> "Abra Solicitações para adicionar um jogador";
            // Add-contact hints referring to a 4-digit number. The digit count is part of the key.
            case "Add by Minecraft nick or 4-digit number" -> "Adicione pelo nick do Minecraft ou número de 4 dígitos";
            case "Nickname or 4 digits" -> "Apelido ou 4 dígitos";
            // All-caps request headings with two trailing spaces, kept in the values.
            case "INCOMING  " -> "RECEBIDAS  ";
            case "SENT  " -> "ENVIADAS  ";
            // When tr equals "Ana Ekran" exactly the value is "Tela inicial" (home screen),
            // otherwise "Início". A null tr gives "Início".
            case "Home" -> "Ana Ekran".equals(safeTr) ? "Tela inicial" : "Início";
            // Photo-sharing app texts: feed, stories, follow requests and counts.
            case "Search" -> "Buscar";
            case "Activity" -> "Atividade";
            case "Your feed is quiet" -> "Seu feed está vazio";
            case "Follow players or share your first photo" -> "Siga jogadores ou compartilhe sua primeira foto";
            case "Your story" -> "Seu story";
            // Count suffixes with leading spaces, e.g. "4" + value gives "4 curtidas". "View all "
            // is a prefix with a trailing space placed before a count.
            case " likes" -> " curtidas";
            case "View all " -> "Ver todos os ";
            case " comments" -> " comentários";
            case "No incoming follow requests" -> "Nenhuma solicitação recebida para seguir";
            case "wants to follow you" -> "quer seguir você";
            case "Follow back" -> "Seguir de volta";
            case "No sent follow requests" -> "Nenhuma solicitação enviada para seguir";
            case "Follow request pending" -> "Solicitação para seguir pendente";
            case "Tap to cancel" -> "Toque para cancelar";
            case "Player not found" -> "Jogador não encontrado";
            case "No conversations" -> "Nenhuma conversa";
            case "Follow each other to start a chat" -> "Sigam um ao outro para iniciar uma conversa";
            // Lower-case profile count labels, separate keys from capitalised forms elsewhere.
            case "posts" -> "publicações";
            case "followers" -> "seguidores";
            case "following" -> "seguindo";
            case "No saved posts" -> "Nenhuma publicação salva";
            // Story viewer hints. "Seen by " is a prefix ending with a space, followed by a count
            // or names appended after it.
            case "tap left / right" -> "toque à esquerda / direita";
            case "No views yet" -> "Ainda não há visualizações";
            case "Seen by " -> "Visto por ";
            case "Tap to close" -> "Toque para fechar";
            // Story and post composer texts, with glyphs and ellipsis characters kept in keys and
            // values.
            case "New Story" -> "Novo story";
            case "New Lumi Post" -> "Nova publicação no Lumi";
            case "Choose from gallery" -> "Escolher da galeria";
            case "◉  Camera" -> "◉  Câmera";
            case "Write a caption…" -> "Escreva uma legenda…";
            case "Share Story" -> "Compartilhar story";
            case "Share Post" -> "Compartilhar publicação";
            case "Edit Profile" -> "Editar perfil";
            case "Choose a new photo below" -> "Escolha uma nova foto abaixo";
            // Single-letter relative-time suffixes map to the same letters. They are listed even
            // though the default would return the same text.
            case "m" -> "m";
            case "h" -> "h";
            case "d" -> "d";
            // Settings summary texts. "Enabled" and "On" further down are separate keys that both
            // give "Ativado", so a translated value cannot be mapped back to one English key.
            case "MPhone preferences" -> "Preferências do MPhone";
            case "Enabled • Change PIN" -> "Ativado • Alterar PIN";
            case "Disabled • Create PIN" -> "Desativado • Criar PIN";
            case "Enabled" -> "Ativado";
            case "Not set" -> "Não definido";
            case "Confirm" -> "Confirmar";
            case "Reset" -> "Redefinir";
            // Profile count suffix and replying-to prefix ending in "@", with the handle appended
            // after the value.
            case " posts" -> " publicações";
            case "Your profile" -> "Seu perfil";
            case "Minecraft player · X profile" -> "Jogador de Minecraft · perfil do X";
            case "Replying to @" -> "Respondendo a @";
            case "No replies yet" -> "Ainda não há respostas";
            case "No media yet" -> "Ainda não há mídia";
            case "No liked posts yet" -> "Ainda não há publicações curtidas";
            case "Minecraft World" -> "Mundo do Minecraft";
            // Home screen editing, control center and notification center texts.
            case "Edit Home Screen" -> "Editar Tela Inicial";
            case "Done" -> "Concluído";
            case "Add App" -> "Adicionar app";
            case "Choose one of the removed apps" -> "Escolha um dos apps removidos";
            case "No removed apps" -> "Nenhum app removido";
            case "Control Center" -> "Central de Controle";
            case "Focus" -> "Foco";
            case "On" -> "Ativado";
            case "Do Not Disturb" -> "Não Perturbe";
            case "Calling" -> "Chamando";
            case "Incoming" -> "Recebida";
            // Unread-count suffixes with leading spaces, plural feminine to agree with the
            // Portuguese nouns.
            case " unread" -> " não lidas";
            case "Tap to open" -> "Toque para abrir";
            case "Notification Center" -> "Central de Notificações";
            case "No unread activity" -> "Nenhuma atividade não lida";
            case " unread activity" -> " atividades não lidas";
            case "Swipe up to close" -> "Deslize para cima para fechar";
            case "Brightness" -> "Brilho";
            case "Tap" -> "Toque";
            case "New activity" -> "Nova atividade";
            // Memory game prefixes ending in a space, e.g. "Moves " + "12" becomes "Movimentos
            // 12".
            case "Moves " -> "Movimentos ";
            case "Pairs " -> "Pares ";
            case "You found every pair!" -> "Você encontrou todos os pares!";
            case "Match the same gems" -> "Combine as gemas iguais";
            case "New Game" -> "Novo jogo";
            // Conversation screen texts. "Say hello to " ends in a space so the name appended
            // after it stays separate.
            case "Conversation" -> "Conversa";
            case "No messages yet" -> "Ainda não há mensagens";
            case "Say hello to " -> "Diga olá para ";
            case "Shared Location" -> "Localização compartilhada";
            case "Tap to open Maps" -> "Toque para abrir Mapas";
            case "Seen" -> "Visto";
            case "Choose Photo" -> "Escolher foto";
            // Clock app tabs in capitals and preset timer durations, which map to the same
            // strings.
            case "WORLD CLOCK" -> "RELÓGIO MUNDIAL";
            case "STOPWATCH" -> "CRONÔMETRO";
            case "TIMER" -> "TEMPORIZADOR";
            case "Time's Up" -> "Tempo esgotado";
            case "1 min" -> "1 min";
            case "5 min" -> "5 min";
            case "10 min" -> "10 min";
            // Weather widget texts: yes/no answers, forecast labels and condition sentences.
            case "Weather" -> "Clima";
            case "Rain" -> "Chuva";
            case "Yes" -> "Sim";
            case "No" -> "Não";
            case "Thunder" -> "Trovoada";
            case "World forecast" -> "Previsão do mundo";
            case "Weather follows the Minecraft world only." -> "O clima acompanha apenas o mundo do Minecraft.";
            case "World loading" -> "Carregando mundo";
            case "Storm in progress" -> "Tempestade em andamento";
            case "Rain in progress" -> "Chuva em andamento";
            case "Clear skies" -> "Céu limpo";
            // Map screen labels, coordinate input hint and waypoint actions.
            case "Maps" -> "Mapas";
            case "Enter X, Z or X, Y, Z" -> "Digite X, Z ou X, Y, Z";
            case "WAYPOINT" -> "PONTO DE ROTA";
            case "SELECTED LOCATION" -> "LOCALIZAÇÃO SELECIONADA";
            case "Remove" -> "Remover";
            case "Set pin" -> "Definir marcador";
            case "North up" -> "Norte para cima";
            case "High contrast" -> "Alto contraste";
            case "Terrain view" -> "Vista do terreno";
            case "Zoom in" -> "Aumentar zoom";
            case "Zoom out" -> "Diminuir zoom";
            case "My location" -> "Minha localização";
            case "Start navigation" -> "Iniciar navegação";
            case "Copy coordinates" -> "Copiar coordenadas";
            case "Map aligned north" -> "Mapa alinhado ao norte";
            case "Invalid coordinates" -> "Coordenadas inválidas";
            case "Coordinate selected" -> "Coordenada selecionada";
            case "Waypoint removed" -> "Ponto de rota removido";
            // Map status messages shown after an action, each mapped to a short Portuguese
            // confirmation.
            case "Waypoint added" -> "Ponto de rota adicionado";
            case "Current position" -> "Posição atual";
            case "Location copied" -> "Localização copiada";
            case "Closest view" -> "Vista mais próxima";
            case "Widest view" -> "Vista mais ampla";
            case "Zoom" -> "Zoom";
            case "blocks" -> "blocos";
            case "Map data unavailable" -> "Dados do mapa indisponíveis";
            // Gallery count suffix and empty-state texts.
            case " photos" -> " fotos";
            case "No Photos Yet" -> "Ainda não há fotos";
            case "Open Camera" -> "Abrir câmera";
            case "You" -> "Você";
            // Own-number prefix ending in "#", with the number appended after the value.
            case "My number  #" -> "Meu número  #";
            // Blocked-list texts. "Blocked " with a trailing space is a count prefix distinct from
            // "Blocked".
            case "Blocked " -> "Bloqueados ";
            case "Search blocked" -> "Buscar bloqueados";
            case "No blocked players" -> "Nenhum jogador bloqueado";
            // Presence suffixes with two leading spaces, separate from the single-space versions
            // above that give the same words.
            case "  · Online" -> "  · Online";
            case "  · Offline" -> "  · Offline";
            // Activity and game store texts. Game descriptions are keyed as whole sentences.
            case "Read all" -> "Marcar tudo como lido";
            case "RECENT ACTIVITY" -> "ATIVIDADE RECENTE";
            case "New activity will appear here" -> "Novas atividades aparecerão aqui";
            case "Download new games to your phone" -> "Baixe novos jogos para o seu telefone";
            case "Open" -> "Abrir";
            case "Loading" -> "Carregando";
            case "Install" -> "Instalar";
            case "On Home Screen" -> "Na Tela Inicial";
            case "Classic snake, Minecraft style" -> "Snake clássico no estilo Minecraft";
            case "Jump and dodge the obstacles" -> "Pule e desvie dos obstáculos";
            case "Find the matching gems" -> "Encontre as gemas iguais";
            // Game category lines use a bullet with spaces that must match exactly.
            case "Arcade • Arrow controls" -> "Arcade • Controles pelas setas";
            case "Runner • One tap" -> "Runner • Um toque";
            case "Puzzle • Memory" -> "Quebra-cabeça • Memória";
            case "Installed to Home Screen" -> "Instalado na Tela Inicial";
            // Unlock screen and PIN entry results.
            case "Unlocked" -> "Desbloqueado";
            case "Enter your PIN" -> "Digite seu PIN";
            case "Opening MPhone..." -> "Abrindo o MPhone...";
            case "Unlock MPhone" -> "Desbloquear MPhone";
            case "PIN accepted" -> "PIN aceito";
            case "Incorrect PIN" -> "PIN incorreto";
            case "MPhone Setup" -> "Configuração do MPhone";
            case "Default" -> "Padrão";
            case "Create a Passcode" -> "Criar um código";
            case "A passcode helps protect the information" -> "Um código ajuda a proteger as informações";
            case "stored on your phone. You can skip this step." -> "armazenadas no seu telefone. Você pode pular esta etapa.";
            case "Passcode Options" -> "Opções de código";
            case "Change Passcode" -> "Alterar código";
            case "Create 4-Digit Passcode" -> "Criar código de 4 dígitos";
            case "Keep Current Passcode" -> "Manter código atual";
            case "Continue Without a Passcode" -> "Continuar sem código";
            case "Could not remove the passcode" -> "Não foi possível remover o código";
            case "Preparing phone number" -> "Preparando número de telefone";
            case "This identity appears in your calls" -> "Esta identidade aparece nas suas chamadas";
            case "and messages." -> "e mensagens.";
            case "Appearance" -> "Aparência";
            case "Choose how apps are arranged" -> "Escolha como os apps são organizados";
            case "on your Home screen." -> "na sua Tela Inicial.";
            // Quick guide texts, also split into line-sized halves. A caller that merges two
            // halves into one string gets no match and shows English.
            case "Quick Guide" -> "Guia Rápido";
            case "Move around MPhone with ease." -> "Navegue pelo MPhone com facilidade.";
            case "Return to the previous screen" -> "Volte para a tela anterior";
            case "while you are inside an app." -> "enquanto estiver dentro de um app.";
            case "Tap the bottom-center bar to" -> "Toque na barra inferior central para";
            case "return Home." -> "voltar à Tela Inicial.";
            case "Swipe down from the top-right" -> "Deslize para baixo a partir do canto superior direito";
            case "corner to open it." -> "para abrir.";
            case "Returning Home does not end a call." -> "Voltar à Tela Inicial não encerra uma chamada.";
            // Setup save, passcode entry and confirmation messages.
            case "Could not save settings" -> "Não foi possível salvar as configurações";
            case "Open MPhone" -> "Abrir MPhone";
            case "Enter your current passcode first" -> "Digite primeiro seu código atual";
            case "Enter the passcode again" -> "Digite o código novamente";
            case "Passcode saved" -> "Código salvo";
            case "Enter a 4-digit passcode" -> "Digite um código de 4 dígitos";
            case "Your passcode stays on this device" -> "Seu código fica neste dispositivo";
            case "MPhone is Ready" -> "O MPhone está pronto";
            case "Swipe up to unlock" -> "Deslize para cima para desbloquear";
            case "Now enter a new passcode" -> "Agora digite um novo código";
            case "Current passcode is incorrect" -> "O código atual está incorreto";
            case "Passcodes did not match" -> "Os códigos não coincidem";
            case "Could not save the passcode" -> "Não foi possível salvar o código";
            // Placeholder texts for a utility app slot.
            case "This is an MPhone utility app slot." -> "Este é um espaço de app utilitário do MPhone.";
            case "It has no external service dependency." -> "Ele não depende de nenhum serviço externo.";
            // Dating-style discovery screen: empty states, match lists and profile editor.
            case "That's all for now" -> "É só por enquanto";
            case "New players will appear here when they join." -> "Novos jogadores aparecerão aqui quando entrarem.";
            case "Show skipped profiles again" -> "Mostrar perfis ignorados novamente";
            case "Swipe • like • block" -> "Deslize • curta • bloqueie";
            case "No matches yet" -> "Ainda não há matches";
            case "Keep swiping right in Discover." -> "Continue deslizando para a direita em Descobrir.";
            case "NEW MATCHES" -> "NOVOS MATCHES";
            case "New matches will appear here." -> "Novos matches aparecerão aqui.";
            case "You haven't started a chat yet." -> "Você ainda não iniciou uma conversa.";
            case "Tap a match above." -> "Toque em um match acima.";
            case "My Profile" -> "Meu perfil";
            case "Syncing profile..." -> "Sincronizando perfil...";
            case "Preferences" -> "Preferências";
            case "Show in Discover" -> "Mostrar em Descobrir";
            case " matches" -> " matches";
            case "Use skin" -> "Usar skin";
            case "About" -> "Sobre";
            case "Tell people a little about yourself..." -> "Conte um pouco sobre você...";
            case "Minder Preferences" -> "Preferências do Minder";
            // Preference form labels. The age floor of 18 and the range "18-99" are literals
            // inside the keys.
            case "Your age" -> "Sua idade";
            case "Your gender" -> "Seu gênero";
            case "Discovery preferences" -> "Preferências de descoberta";
            case "Show me" -> "Mostrar para mim";
            case "Age range" -> "Faixa etária";
            case "Age selection starts at 18." -> "A seleção de idade começa aos 18.";
            case "Filters only use gender and age." -> "Os filtros usam apenas gênero e idade.";
            case "Choose profile photo" -> "Escolher foto de perfil";
            case "No photos in Gallery" -> "Nenhuma foto na Galeria";
            case "You can take a photo with the Camera." -> "Você pode tirar uma foto com a Câmera.";
            case "IT'S A MATCH!" -> "DEU MATCH!";
            case "Send Message" -> "Enviar mensagem";
            case "Keep swiping" -> "Continue deslizando";
            case "Everyone • 18-99" -> "Todos • 18-99";
            case "Minecraft player • Open to meeting new people." -> "Jogador de Minecraft • Aberto a conhecer novas pessoas.";
            // Reply composer texts. "Replying to " with a trailing space is distinct from
            // "Replying to @" above.
            case "Be the first to reply" -> "Seja o primeiro a responder";
            case "Replying to " -> "Respondendo a ";
            case "Post your reply" -> "Publicar sua resposta";
            case "Write a reply" -> "Escrever uma resposta";
            // Notes search and empty-state texts.
            case "Search notes" -> "Buscar notas";
            case "Empty note" -> "Nota vazia";
            case "No notes yet" -> "Ainda não há notas";
            case "Tap + to create one" -> "Toque em + para criar uma";
            // Lower-case "For you" is a separate key from "For You" above, and both give "Para
            // você".
            case "For you" -> "Para você";
            case "Nothing here yet" -> "Ainda não há nada aqui";
            // Social feed search and notification fragments. " requested to follow" and the "
            // Following"/" Followers" suffixes carry leading spaces.
            case "Search X" -> "Buscar no X";
            case " requested to follow" -> " solicitou seguir você";
            case " Following" -> " Seguindo";
            case " Followers" -> " Seguidores";
            // Short bottom-tab labels.
            case "Alerts" -> "Alertas";
            case "Me" -> "Eu";
            // New-post composer texts. "What is happening?!" is distinct from the key without "!".
            case "New post" -> "Nova publicação";
            case "What is happening?!" -> "O que está acontecendo?!";
            case "Optional photo" -> "Foto opcional";
            case "Remove photo" -> "Remover foto";
            case "Edit X profile" -> "Editar perfil do X";
            case "Change cover" -> "Alterar capa";
            case "Change avatar" -> "Alterar avatar";
            case "Volume" -> "Volume";
            case "Accent color" -> "Cor de destaque";
            case "Wallpaper" -> "Plano de fundo";
            case "Home layout" -> "Layout inicial";
            case "Phone size" -> "Tamanho do telefone";
            case "Vibration" -> "Vibração";
            case "Incoming call animation" -> "Animação de chamada recebida";
            case "Lock Screen" -> "Tela de bloqueio";
            case "Auto Lock" -> "Bloqueio automático";
            case "Language" -> "Idioma";
            case "24-hour time" -> "Formato de 24 horas";
            case "App animations" -> "Animações dos apps";
            case "Show phone number" -> "Mostrar número de telefone";
            case "PIN & Security" -> "PIN e segurança";
            case "Set up MPhone again" -> "Configurar o MPhone novamente";
            case "Reset settings" -> "Redefinir ajustes";
            case "Quickly tune the look, sounds and privacy of your device" -> "Ajuste rapidamente o visual, os sons e a privacidade do seu dispositivo";
            case "Visual brightness" -> "Brilho visual";
            case "Alert volume" -> "Volume dos alertas";
            case "Change highlight color" -> "Mudar cor de destaque";
            case "Change background" -> "Mudar plano de fundo";
            case "Classic or all apps" -> "Clássico ou todos os apps";
            case "Scale the device" -> "Ajustar o tamanho do aparelho";
            case "Messages and alerts" -> "Mensagens e alertas";
            case "Vibration feedback" -> "Retorno de vibração";
            case "Fullscreen incoming calls" -> "Chamadas recebidas em tela cheia";
            case "Turn lock screen on or off" -> "Ativar ou desativar a tela de bloqueio";
            case "Time before locking" -> "Tempo até bloquear";
            case "Phone language" -> "Idioma do telefone";
            case "Use 24h clock" -> "Usar relógio de 24 h";
            case "Motion and transitions" -> "Movimento e transições";
            case "Show your number on profile" -> "Mostrar seu número no perfil";
            case "Protect with a PIN" -> "Proteger com PIN";
            case "Run first-time setup" -> "Executar configuração inicial";
            case "Restore defaults" -> "Restaurar padrões";
            // Settings section headings.
            case "Sound" -> "Som";
            case "Privacy" -> "Privacidade";
            case "System" -> "Sistema";
            case "Display and style" -> "Tela e estilo";
            case "Calls and feedback" -> "Chamadas e feedback";
            case "Lock and identity" -> "Bloqueio e identidade";
            case "Language and setup" -> "Idioma e configuração";
            // Duration unit suffixes with leading spaces. " hr" is shortened to " h" in the value,
            // while " d" and " min" stay the same.
            case " d" -> " d";
            case " hr" -> " h";
            case " min" -> " min";
            // Count suffixes with leading spaces for people and views.
            case " people" -> " pessoas";
            case " views" -> " visualizações";
            // Entries mixed from several screens. "Clear" here is a separate key from "Clear
            // Night" above.
            case "AVATAR" -> "AVATAR";
            case "Avatar updated on server" -> "Avatar atualizado no servidor";
            case "Bio updated on server" -> "Bio atualizada no servidor";
            case "CHATS" -> "CONVERSAS";
            case "Choose avatar from gallery" -> "Escolher avatar da galeria";
            case "Choose cover from gallery" -> "Escolher capa da galeria";
            case "Clear" -> "Céu limpo";
            case "Comment cannot be empty" -> "O comentário não pode estar vazio";
            case "Connecting video…" -> "Conectando vídeo…";
            case "Couldn't save photo" -> "Não foi possível salvar a foto";
            case "Cover photo updated on server" -> "Foto de capa atualizada no servidor";
            // Call control and exit labels. "ESC  EXIT" keeps its two spaces.
            case "End" -> "Encerrar";
            case "ESC  EXIT" -> "ESC  SAIR";
            case "Everyone" -> "Todos";
            // Gender options shown in preference forms; "Other" becomes masculine "Outro".
            case "Female" -> "Feminino";
            case "Gallery selection" -> "Seleção da galeria";
            case "Gender not specified" -> "Gênero não informado";
            // Capitalised action "LIKE" differs from "Likes", and each gets its own value.
            case "LIKE" -> "CURTIR";
            case "Likes" -> "Curtidas";
            case "Likes, comments, reposts and follows appear here." -> "Curtidas, comentários, republicações e novos seguidores aparecem aqui.";
            case "Male" -> "Masculino";
            case "Media" -> "Mídia";
            case "New photo added to post" -> "Nova foto adicionada à publicação";
            case "No notifications yet" -> "Ainda não há notificações";
            case "No trends yet" -> "Ainda não há tendências";
            case "Other" -> "Outro";
            // Photo and post result messages; "Photo added to post" and "New photo added to post"
            // are independent keys.
            case "Photo added to post" -> "Foto adicionada à publicação";
            case "Photo could not be saved" -> "Não foi possível salvar a foto";
            case "Post not found" -> "Publicação não encontrada";
            case "Post published" -> "Publicação publicada";
            case "Reply sent" -> "Resposta enviada";
            // All-caps skip label and the weather storm word.
            case "SKIP" -> "PULAR";
            case "Storm" -> "Tempestade";
            // Full unlock hint. The shorter "Swipe up or press SPACE" above is matched separately.
            case "Swipe up or press SPACE to unlock" -> "Deslize para cima ou pressione ESPAÇO para desbloquear";
            case "Take avatar photo" -> "Tirar foto do avatar";
            case "Take cover photo" -> "Tirar foto da capa";
            case "Write something or add a photo first" -> "Escreva algo ou adicione uma foto primeiro";
            // Phone case picker. Case style names are keyed by their English display names.
            case "Phone case" -> "Capa";
            case "Change the fitted case" -> "Trocar a capa instalada";
            case "No case" -> "Sem capa";
            case "Bunny Blush" -> "Coelho Rosado";
            case "Carbon Guard" -> "Guarda de Carbono";
            case "Forest Leather" -> "Couro da Floresta";
            case "Midnight Cyber" -> "Cyber da Meia-Noite";
            case "Bunny Block" -> "Coelho de Blocos";
            // Transfer notification fragments with spaces on both sides, joined around a name and
            // an amount.
            case " · Sent to " -> " · Enviado para ";
            case " sent you " -> " enviou para você ";
            // Best-score prefix with a colon and space, and a moves suffix with a leading space.
            case "Best: " -> "Melhor: ";
            case " moves" -> " jogadas";
            // No key matched: the null-safe key itself is returned, so untranslated text appears
            // in its original form, never as null. Example: text(null, "Unlisted label") returns
            // "Unlisted label".
            default -> safeEn;
        };
    }

    /** Translates Turkish server messages; exact matches first, then templated prefixes and suffixes. */
    static String network(String raw) {
        // Null becomes "", and blank text (empty or whitespace only) is returned exactly as given,
        // so "   " stays "   ". Neither value reaches the tables below.
        if (raw == null || raw.isBlank()) return raw == null ? "" : raw;
        // Whole-message table tried first: a raw message equal to a key character for character
        // gets the fixed Portuguese sentence. Keys include their final period, so a server message
        // without it misses here and falls through to the templates.
        String exact = switch (raw) {
            case "Fotoğraf gönderilemedi." -> "Não foi possível enviar a foto.";
            case "Bu kişiyle fotoğraf paylaşımı engellendi." -> "O compartilhamento de fotos com esta pessoa está bloqueado.";
            case "Lumi'de fotoğraf için iki hesabın da birbirini takip etmesi gerekir." -> "As duas contas precisam se seguir para compartilhar fotos no Lumi.";
            case "Fotoğraf göndermek için kişi ekli olmalı." -> "Adicione esta pessoa aos contatos antes de enviar uma foto.";
            case "İçerik gönderilemedi." -> "Não foi possível enviar o conteúdo.";
            case "Bu kişiyle paylaşım engellendi." -> "O compartilhamento com esta pessoa está bloqueado.";
            case "Göndermek için kişi ekli olmalı." -> "Adicione esta pessoa aos contatos antes de enviar.";
            case "Fotoğraf verisi bulunamadı." -> "Os dados da foto não foram encontrados.";
            case "Oyuncu veya telefon numarası bulunamadı." -> "Jogador ou número de telefone não encontrado.";
            case "Bu kişiyle iletişim engellendi." -> "A comunicação com esta pessoa está bloqueada.";
            case "Bu kişi zaten kişilerinde." -> "Esta pessoa já está nos seus contatos.";
            case "Bu kişiye zaten bekleyen bir isteğin var." -> "Você já tem uma solicitação pendente para esta pessoa.";
            case "İstek gönderildi." -> "Solicitação enviada.";
            case "Yeni kişi isteği." -> "Nova solicitação de contato.";
            case "Geçersiz kişi." -> "Contato inválido.";
            case "İstek bulunamadı." -> "Solicitação não encontrada.";
            case "Kişi eklendi." -> "Contato adicionado.";
            case "Kişi isteğin kabul edildi." -> "Sua solicitação de contato foi aceita.";
            case "İstek reddedildi." -> "Solicitação recusada.";
            case "İstek iptal edildi." -> "Solicitação cancelada.";
            case "Kişi kaldırıldı." -> "Contato removido.";
            case "Kişi engellendi." -> "Contato bloqueado.";
            case "Engel kaldırıldı." -> "Bloqueio removido.";
            case "Lumi gönderisi paylaşılamadı." -> "Não foi possível compartilhar a publicação do Lumi.";
            case "Mesaj gönderilemedi." -> "Não foi possível enviar a mensagem.";
            case "Bu kişiyle mesajlaşma engellendi." -> "As mensagens com esta pessoa estão bloqueadas.";
            case "Lumi'de mesajlaşmak için iki hesabın da birbirini takip etmesi gerekir." -> "As duas contas precisam se seguir para trocar mensagens no Lumi.";
            case "Minder mesajı için aktif eşleşme gerekli." -> "É necessário ter um match ativo no Minder para enviar uma mensagem.";
            case "Mesaj göndermek için kişi ekli olmalı." -> "Adicione esta pessoa aos contatos antes de enviar uma mensagem.";
            case "Yalnız kendi mesajını silebilirsin." -> "Você só pode excluir suas próprias mensagens.";
            case "Aramak için kişi veya Minder eşleşmesi olmalısınız." -> "Vocês precisam ser contatos ou ter um match no Minder para ligar.";
            case "Bu kişiyle arama yapılamıyor." -> "Não é possível ligar para esta pessoa.";
            case "Sesli arama için Simple Voice Chat gerekli." -> "O Simple Voice Chat é necessário para chamadas de voz.";
            case "Bu oyuncu şu anda çevrimdışı." -> "Este jogador está offline no momento.";
            case "Zaten devam eden bir araman var." -> "Você já tem uma chamada em andamento.";
            case "Bu oyuncu şu anda meşgul." -> "Este jogador está ocupado no momento.";
            case "Kabul edilecek bir arama yok." -> "Não há nenhuma chamada para aceitar.";
            case "Cevapsız arama." -> "Chamada perdida.";
            case "Aramaya 15 saniye içinde cevap verilmedi." -> "A chamada não foi atendida em 15 segundos.";
            case "Arayan oyuncu artık çevrimiçi değil." -> "O jogador que ligou não está mais online.";
            case "Görüşme başladı." -> "Chamada iniciada.";
            case "Arama reddedildi." -> "Chamada recusada.";
            case "Telefon görüşmesi kesildi." -> "A chamada telefônica foi desconectada.";
            case "Karşı taraf ayrıldığı için görüşme sona erdi." -> "A chamada terminou porque o outro jogador saiu.";
            case "Gönderi görseli çok büyük." -> "A imagem da publicação é muito grande.";
            case "Lumi gönderisi için fotoğraf gerekli." -> "É necessária uma foto para uma publicação do Lumi.";
            case "Lumi gönderisi paylaşıldı." -> "Publicação do Lumi compartilhada.";
            case "Story için fotoğraf gerekli." -> "É necessária uma foto para um story.";
            case "Story paylaşıldı." -> "Story compartilhado.";
            case "Gönderi boş olamaz." -> "A publicação não pode estar vazia.";
            case "X gönderisi paylaşıldı." -> "Publicação do X compartilhada.";
            case "Bilinmeyen sosyal medya uygulaması." -> "Aplicativo de rede social desconhecido.";
            case "Bu oyuncuyla sosyal etkileşim engellendi." -> "A interação social com este jogador está bloqueada.";
            case "Lumi gönderisi silindi." -> "Publicação do Lumi excluída.";
            case "Yalnızca kendi Lumi gönderini silebilirsin." -> "Você só pode excluir sua própria publicação do Lumi.";
            case "X gönderisi silindi." -> "Publicação do X excluída.";
            case "Yalnızca kendi X gönderini silebilirsin." -> "Você só pode excluir sua própria publicação do X.";
            case "Bu oyuncunun sosyal profili bulunamadı." -> "O perfil social deste jogador não foi encontrado.";
            case "Bu oyuncu Minder'da kullanılamıyor." -> "Este jogador não está disponível no Minder.";
            case "Simple Voice Chat yüklü değil veya sunucuda aktif değil." -> "O Simple Voice Chat não está instalado ou ativo no servidor.";
            case "Sesli arama başlatılamadı." -> "Não foi possível iniciar a chamada de voz.";
            case "Simple Voice Chat bu oyuncuda yüklü değil." -> "Este jogador não tem o Simple Voice Chat instalado.";
            case "Bu oyuncu Simple Voice Chat sunucusuna bağlı değil." -> "Este jogador não está conectado ao servidor do Simple Voice Chat.";
            case "Bu oyuncunun Simple Voice Chat bağlantısı devre dışı." -> "A conexão do Simple Voice Chat deste jogador está desativada.";
            case "Geçersiz telefon görüşmesi." -> "Chamada telefônica inválida.";
            case "Oyunculardan biri zaten telefon görüşmesinde." -> "Um dos jogadores já está em uma chamada telefônica.";
            case "İlk oyuncu zaten telefon görüşmesinde." -> "O primeiro jogador já está em uma chamada telefônica.";
            case "İkinci oyuncu zaten telefon görüşmesinde." -> "O segundo jogador já está em uma chamada telefônica.";
            case "BlockGram kullanıcısı" -> "Usuário do Lumi";
            case "Minecraft oyuncusu • X kullanıcısı" -> "Jogador de Minecraft • usuário do X";
            default -> null;
        };
        // An exact match ends the method, so a message that is both in the table and shaped like a
        // template always gets the table version.
        if (exact != null) return exact;

        // Wait-time template: both the fixed opening and the fixed ending must be present.
        // Whatever lies between them is copied as is, without parsing as a number. Example: "Yeni
        // bir gönderi paylaşmak için 30 saniye bekle." yields "Aguarde 30 segundos antes de
        // compartilhar outra publicação."
        if (raw.startsWith("Yeni bir gönderi paylaşmak için ") && raw.endsWith(" saniye bekle.")) {
            // Start index is the prefix length and end index is the total length minus the suffix
            // length, which leaves only the middle part. For the example above this is "30".
            String seconds = raw.substring("Yeni bir gönderi paylaşmak için ".length(),
                    raw.length() - " saniye bekle.".length());
            return "Aguarde " + seconds + " segundos antes de compartilhar outra publicação.";
        }
        // Prefix template: everything after the fixed opening, normally a name, is appended to the
        // Portuguese opening unchanged. Example: "Yeni bir eşleşmen var: Player1" becomes "Você
        // tem um novo match: Player1".
        if (raw.startsWith("Yeni bir eşleşmen var: ")) {
            return "Você tem um novo match: " + raw.substring("Yeni bir eşleşmen var: ".length());
        }
        // Must run before the next check: this longer ending itself ends with " aranıyor...". With
        // the order reversed, a video-call message would match the shorter ending and keep part of
        // the Turkish in the output.
        if (raw.endsWith(" görüntülü aranıyor...")) {
            return "Chamando "
                    + raw.substring(0, raw.length() - " görüntülü aranıyor...".length())
                    + " por vídeo...";
        }
        // Shorter calling suffix: the text before it is taken as the callee's name. Example:
        // "Player1 aranıyor..." becomes "Chamando Player1...".
        if (raw.endsWith(" aranıyor...")) {
            return "Chamando " + raw.substring(0, raw.length() - " aranıyor...".length()) + "...";
        }
        // Incoming video-call suffix. The leading text, usually a name that may itself contain
        // spaces, is kept and followed by the Portuguese ending.
        if (raw.endsWith(" seni görüntülü arıyor.")) {
            return raw.substring(0, raw.length() - " seni görüntülü arıyor.".length())
                    + " está fazendo uma chamada de vídeo para você.";
        }
        // Incoming voice-call suffix. Example: "Player1 seni arıyor." becomes "Player1 está
        // ligando para você.".
        if (raw.endsWith(" seni arıyor.")) {
            return raw.substring(0, raw.length() - " seni arıyor.".length())
                    + " está ligando para você.";
        }
        // Declined-call suffix. The name part is everything before the suffix, and the Portuguese
        // ending is appended after it.
        if (raw.endsWith(" aramayı reddetti.")) {
            return raw.substring(0, raw.length() - " aramayı reddetti.".length()) + " recusou a chamada.";
        }
        // Ended-call suffix handled the same way: prefix kept, suffix swapped.
        if (raw.endsWith(" görüşmeyi sonlandırdı.")) {
            return raw.substring(0, raw.length() - " görüşmeyi sonlandırdı.".length())
                    + " encerrou a chamada.";
        }
        // Follow-request suffix with no final period, so the Portuguese also has none. A raw
        // message ending in a period misses this check.
        if (raw.endsWith(" takip isteği gönderdi")) {
            return raw.substring(0, raw.length() - " takip isteği gönderdi".length())
                    + " enviou uma solicitação para seguir você";
        }
        // Accepted follow request. Only the exact suffix without a period matches.
        if (raw.endsWith(" takip isteğini kabul etti")) {
            return raw.substring(0, raw.length() - " takip isteğini kabul etti".length())
                    + " aceitou sua solicitação para seguir";
        }
        // Repost suffix. It is checked before the plain share suffix, though neither ending is a
        // tail of the other, so here the order does not change the result.
        if (raw.endsWith(" gönderini yeniden paylaştı")) {
            return raw.substring(0, raw.length() - " gönderini yeniden paylaştı".length())
                    + " republicou sua publicação";
        }
        // Share suffix: the name before it is kept and the Portuguese phrase replaces the ending.
        if (raw.endsWith(" gönderini paylaştı")) {
            return raw.substring(0, raw.length() - " gönderini paylaştı".length())
                    + " compartilhou sua publicação";
        }
        // Post-like suffix. Example: "Player1 gönderini beğendi" becomes "Player1 curtiu sua
        // publicação".
        if (raw.endsWith(" gönderini beğendi")) {
            return raw.substring(0, raw.length() - " gönderini beğendi".length())
                    + " curtiu sua publicação";
        }
        // Comment-on-post suffix, handled by the same keep-prefix, swap-suffix step.
        if (raw.endsWith(" gönderine yorum yaptı")) {
            return raw.substring(0, raw.length() - " gönderine yorum yaptı".length())
                    + " comentou na sua publicação";
        }
        // Reply-to-post suffix. It differs from the next check only in the word before " yanıt
        // verdi", so each ending matches only its own messages.
        if (raw.endsWith(" gönderine yanıt verdi")) {
            return raw.substring(0, raw.length() - " gönderine yanıt verdi".length())
                    + " respondeu à sua publicação";
        }
        // Reply-to-comment suffix, translated into a reply-to-your-comment sentence.
        if (raw.endsWith(" yorumuna yanıt verdi")) {
            return raw.substring(0, raw.length() - " yorumuna yanıt verdi".length())
                    + " respondeu ao seu comentário";
        }
        // Comment-like suffix; the name part before it is kept as is.
        if (raw.endsWith(" yorumunu beğendi")) {
            return raw.substring(0, raw.length() - " yorumunu beğendi".length())
                    + " curtiu seu comentário";
        }
        // Reply-like suffix, the last template tried.
        if (raw.endsWith(" yanıtını beğendi")) {
            return raw.substring(0, raw.length() - " yanıtını beğendi".length())
                    + " curtiu sua resposta";
        }
        // No exact match and no template fit, so the raw server text is shown as received.
        return raw;
    }
}
