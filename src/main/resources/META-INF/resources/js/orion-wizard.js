/*
 * orion-wizard : les assistants (WizardRenderer, WizardPanelsRenderer). Les etapes sont servies par le
 * serveur ; ici, un clic sur une etape marquee data-o-disabled est arrete avant son onclick.
 */
var orion = window.orion = window.orion || {};

(function ($) {
    orion.wizard = orion.wizard || {};
    document.addEventListener('click', function (e) {
        if ($(e.target).closest('[data-o-disabled="disabled"]').length) {
            e.preventDefault();
            e.stopPropagation();
        }
    }, true);
})(jQuery);
