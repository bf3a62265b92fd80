// Glue between the program and the TypeScript language service: the service reads the sources from the
// virtualFileSystem object that the program puts into the global scope.
function createLanguageServiceAccess() {
    var versions = {};
    var options = { allowJs: true, checkJs: true, noLib: true, target: ts.ScriptTarget.ES2020 };
    var host = {
        getScriptFileNames: function () { return Object.keys(versions); },
        getScriptVersion: function (path) { return String(versions[path] || 0); },
        getScriptSnapshot: function (path) {
            var text = virtualFileSystem.getValue(path);
            return text == null ? undefined : ts.ScriptSnapshot.fromString(String(text));
        },
        getCurrentDirectory: function () { return "/"; },
        getCompilationSettings: function () { return options; },
        getDefaultLibFileName: function () { return "lib.d.ts"; },
        fileExists: function (path) { return virtualFileSystem.containsKey(path); },
        readFile: function (path) {
            var text = virtualFileSystem.getValue(path);
            return text == null ? undefined : String(text);
        }
    };
    var service = ts.createLanguageService(host, ts.createDocumentRegistry());

    function diagnostics(list) {
        return list.map(function (d) {
            return { category: d.category, start: d.start, length: d.length,
                messageText: ts.flattenDiagnosticMessageText(d.messageText, "\n") };
        });
    }

    return {
        addFile: function (path) { versions[path] = 1; },
        removeFile: function (path) { delete versions[path]; },
        updateFile: function (path) { versions[path] = (versions[path] || 0) + 1; },
        getCompilerOptionsDiagnostics: function () { return diagnostics(service.getCompilerOptionsDiagnostics()); },
        getSyntacticDiagnostics: function (path) { return diagnostics(service.getSyntacticDiagnostics(path)); },
        getSemanticDiagnostics: function (path) { return diagnostics(service.getSemanticDiagnostics(path)); },
        getCompletionsAtPosition: function (path, position) {
            var info = service.getCompletionsAtPosition(path, position, {});
            return info === undefined ? null : info;
        },
        getAllCompletionEntryDetails: function (path, position, names) {
            return Array.from(names).map(function (name) {
                var details = service.getCompletionEntryDetails(path, position, String(name), undefined, undefined, undefined, undefined);
                return details === undefined ? null : details;
            });
        },
        getFormattingEditsForDocument: function (path, settings) {
            var copy = {};
            Object.keys(settings).forEach(function (key) { copy[key] = settings[key]; });
            return service.getFormattingEditsForDocument(path, copy);
        },
        dispose: function () { service.dispose(); }
    };
}
