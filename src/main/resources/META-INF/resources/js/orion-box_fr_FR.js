window.orion = window.orion || {};
orion.i18n = orion.i18n || {};
orion.i18n['box.fold'] = 'Plier la bo\u00eete';
orion.i18n['box.unfold'] = 'D\u00e9plier la bo\u00eete';
