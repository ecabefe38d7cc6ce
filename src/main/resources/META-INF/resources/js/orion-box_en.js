window.orion = window.orion || {};
orion.i18n = orion.i18n || {};
orion.i18n['box.fold'] = 'Fold the box';
orion.i18n['box.unfold'] = 'Unfold the box';
