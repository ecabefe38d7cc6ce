/*
 * orion-inputfile : le champ fichier div[data-o-role=inputfile][data-o-inputfile-type=file|image]
 * (InputFileRenderer). Les boutons [data-o-role=selectfile] ouvrent l'input file cache (<id>-inputfile),
 * [data-o-role=removefile] l'efface ; le champ texte montre le nom du fichier, l'apercu
 * [data-o-role=filepreview] l'image choisie ; le champ cache <id>-inputfile-hidden dit au serveur qu'un
 * fichier reste (vide : le fichier est retire). Le formulaire passe en multipart/form-data.
 */
var orion = window.orion = window.orion || {};
orion.inits = orion.inits || [];
orion.onInit = orion.onInit || function (fn) { orion.inits.push(fn); jQuery(function () { fn(document); }); };

(function ($) {
    var inputfile = orion.inputfile = orion.inputfile || {};

    function state($c, exists) {
        $c.toggleClass('o-inputfile-exists', exists).toggleClass('o-inputfile-new', !exists);
    }

    inputfile.init = function (ctx) {
        $(ctx || document).find('[data-o-role="inputfile"]').each(function () {
            var $c = $(this);
            if ($c.attr('data-o-bound')) { return; }
            $c.attr('data-o-bound', 'inputfile');
            var id = this.id;
            var file = document.getElementById(id + '-inputfile');
            var hidden = document.getElementById(id + '-inputfile-hidden');
            var $text = $(document.getElementById(id + '-out'));
            if (!$text.length) { $text = $c.find('.input-append input[type="text"]').first(); }
            var $preview = $c.find('[data-o-role="filepreview"]');
            var form = $c.closest('form')[0];
            if (form) { form.enctype = form.encoding = 'multipart/form-data'; }
            if (hidden && $c.hasClass('o-inputfile-exists')) { hidden.value = $text.val() || 'exists'; }
            $text.prop('readonly', true);

            $c.find('[data-o-role="selectfile"]').on('click', function (e) {
                e.preventDefault();
                if (file && !this.disabled) { file.click(); }
            });
            $c.find('[data-o-role="removefile"]').on('click', function (e) {
                e.preventDefault();
                if (this.disabled) { return; }
                if (file) { $(file).val(''); }
                if (hidden) { hidden.value = ''; }
                $text.val('');
                $preview.empty();
                state($c, false);
            });
            $(file).on('change', function () {
                var f = this.files && this.files.length ? this.files[0] : null;
                var name = f ? f.name : String($(this).val()).replace(/^.*[\\\/]/, '');
                if (!name) { return; }
                $text.val(name);
                if (hidden) { hidden.value = name; }
                state($c, true);
                $preview.empty();
                if (f && window.FileReader && $c.attr('data-o-inputfile-type') === 'image' && /^image\//.test(f.type)) {
                    var reader = new FileReader();
                    reader.onload = function (ev) { $preview.append($('<img/>').attr({ src: ev.target.result, alt: name })); };
                    reader.readAsDataURL(f);
                }
            });
        });
    };

    orion.onInit(inputfile.init);
})(jQuery);
