window.orion = window.orion || {};
orion.i18n = orion.i18n || {};
orion.i18n['core.sessionExpired'] = 'Votre session a expir\u00e9 : rechargez la page pour en ouvrir une nouvelle.';
orion.i18n['core.ajaxError'] = 'Erreur lors de la mise \u00e0 jour de la page';
