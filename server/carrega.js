// Carrega les receptes de receptes.json al servidor amb el seu objectId (el idParse de l'app),
// cadascuna amb la imatge de la seva família com a fitxer imatge.
const fs = require('fs');
const path = require('path');
const config = require('./config.json');

const capcalera = {'X-Parse-Application-Id': config.appId, 'X-Parse-Master-Key': config.masterKey};

async function envia(ruta, tipus, cos) {
  const resposta = await fetch(config.serverURL + ruta,
      {method: 'POST', headers: {...capcalera, 'Content-Type': tipus}, body: cos});
  if (!resposta.ok) throw new Error(ruta + ': ' + await resposta.text());
  return resposta.json();
}

(async () => {
  for (const recepta of require('./receptes.json')) {
    const imatge = fs.readFileSync(path.join(__dirname, '../src/main/res/drawable', recepta.imatge));
    const fitxer = await envia('/files/' + recepta.imatge, 'image/png', imatge);
    await envia('/classes/Recepta', 'application/json',
        JSON.stringify({...recepta, imatge: {__type: 'File', name: fitxer.name}}));
  }
  console.log('receptes carregades');
})().catch((e) => { console.error(e); process.exit(1); });
