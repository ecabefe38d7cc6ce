window.orion = window.orion || {};
orion.i18n = orion.i18n || {};
orion.i18n['core.sessionExpired'] = 'Your session has expired: reload the page to open a new one.';
orion.i18n['core.ajaxError'] = 'Error while updating the page';
