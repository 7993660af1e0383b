[
 {
  "name": "Tribal",
  "dir": [
   {
    "url": "{base}/files/ideas/tribal/thumb.png"
   },
   {
    "dir": [
     {
      "file": "1",
      "url": "{base}/files/ideas/tribal/1.png"
     },
     {
      "file": "2",
      "url": "{base}/files/ideas/tribal/2.png"
     },
     {
      "file": "3",
      "url": "{base}/files/ideas/tribal/3.png"
     }
    ]
   }
  ]
 },
 {
  "name": "Lettering",
  "dir": [
   {
    "url": "{base}/files/ideas/lettering/thumb.png"
   },
   {
    "dir": [
     {
      "file": "1",
      "url": "{base}/files/ideas/lettering/1.png"
     },
     {
      "file": "2",
      "url": "{base}/files/ideas/lettering/2.png"
     }
    ]
   }
  ]
 },
 {
  "name": "Floral",
  "dir": [
   {
    "url": "{base}/files/ideas/floral/thumb.png"
   },
   {
    "dir": [
     {
      "file": "1",
      "url": "{base}/files/ideas/floral/1.png"
     },
     {
      "file": "2",
      "url": "{base}/files/ideas/floral/2.png"
     }
    ]
   }
  ]
 }
]
