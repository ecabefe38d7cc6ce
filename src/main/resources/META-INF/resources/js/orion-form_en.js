window.orion = window.orion || {};
orion.i18n = orion.i18n || {};
orion.i18n['form.filter'] = 'Filter';
